package net.ithua.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the animated dialog: a coloured dialog with a title, a message or a custom
 * view, and up to two buttons, that comes in shaking or opening out.
 */
public class NiftyDialogBuilder extends Dialog {
	private final LinearLayout panel;
	private final TextView title;
	private final View divider;
	private final TextView message;
	private final FrameLayout custom;
	private final Button button1;
	private final Button button2;
	private Effectstype effect = Effectstype.Shake;
	private int duration = 500;

	private NiftyDialogBuilder(Context context) {
		super(context);
		Context c = getContext();
		panel = new LinearLayout(c);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(24, 24, 24, 24);
		title = new TextView(c);
		title.setTextSize(18);
		divider = new View(c);
		message = new TextView(c);
		message.setPadding(0, 16, 0, 16);
		custom = new FrameLayout(c);
		LinearLayout buttons = new LinearLayout(c);
		button1 = new Button(c);
		button2 = new Button(c);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		buttons.addView(button1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(title);
		panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
		panel.addView(message);
		panel.addView(custom);
		panel.addView(buttons);
		withDialogColor(Color.DKGRAY);
		withMessageColor(Color.WHITE);
		title.setTextColor(Color.WHITE);
		setContentView(panel);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static NiftyDialogBuilder instance;
	private static Context instanceContext;

	/** The one dialog of the context: the same one again while the context asks. */
	public static NiftyDialogBuilder getInstance(Context context) {
		if (instance == null || instanceContext != context) {
			instance = new NiftyDialogBuilder(context);
			instanceContext = context;
		}
		return instance;
	}

	public NiftyDialogBuilder withTitle(CharSequence text) {
		title.setText(text);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String color) {
		title.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String color) {
		divider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence text) {
		message.setText(text);
		message.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(int color) {
		message.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withDialogColor(int color) {
		panel.setBackgroundColor(color);
		return this;
	}

	public NiftyDialogBuilder withDialogColor(String color) {
		return withDialogColor(Color.parseColor(color));
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		this.effect = effect;
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
		button1.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
		button2.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		custom.removeAllViews();
		custom.addView(view);
		return this;
	}

	@Override
	public void show() {
		super.show();
		Animation in;
		if (effect == Effectstype.Shake) {
			in = new TranslateAnimation(0, 20, 0, 0);
			in.setInterpolator(new CycleInterpolator(5));
		} else {
			in = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		in.setDuration(duration);
		panel.startAnimation(in);
	}
}
