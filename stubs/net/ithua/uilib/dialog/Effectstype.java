package net.ithua.uilib.dialog;

/**
 * Replacement for the animated dialog's effects: how the dialog comes in.
 */
public enum Effectstype {
	Shake, Slit
}
