/*
 * Holds the event identifiers that screens pass to MobclickAgent.onEvent; AboutActivity, for
 * example, reports my_update on every resume. Each identifier is the shared prefix in mxVersion
 * followed by a fixed suffix, so home becomes "mxopen_home". The fields are public, static and not
 * final, so they are computed once when the class initialises and are not inlined into callers.
 * Reassigning mxVersion afterwards leaves the keys already built unchanged.
 */
package com.norneren.client.util;

public class UmengEventKey {
	
	/**
	 * Must stay declared before every key, because a non-constant static field cannot be read by
	 * simple name before its declaration, and a forward reference would not compile.
	 */
	private static String mxVersion="mxopen_";
	
	public static String home=mxVersion+"home";				 //主页
	//家庭
	public static String location=mxVersion+"location";		 //位置
    public static String track=mxVersion+"track";            //轨迹   
    //周边
    public static String location_pol=mxVersion+"location_pol";   //派出所     	 
    public static String location_hos=mxVersion+"location_hos";   //医院        
    public static String location_shop=mxVersion+"location_shop";  //商场    
    public static String location_park=mxVersion+"location_park";   //公园     
    public static String location_book=mxVersion+"location_book";  //书店       
    public static String location_sate=mxVersion+"location_sate";   //卫生间   
    public static String location_tarf=mxVersion+"location_tarf";   //公交      
    public static String call=mxVersion+"call";          //呼叫
    /**
     * my and every my_ key form one branch; my_order has the deepest nesting, down to
     * my_order_shopping_search.
     */
    public static String my=mxVersion+"my";         //我的
    public static String my_infoEdit=mxVersion+"my_infoEdit";           //基本信息
    public static String my_order=mxVersion+"my_order";                 //我的订单
    public static String my_order_pay=mxVersion+"my_order_pay";                 //我的订单--在线充值 
    public static String my_order_shopping=mxVersion+"my_order_shopping";                 //我的订单--购物
    public static String my_order_shopping_search=mxVersion+"my_order_shopping_search";                 //商品查询
    public static String my_order_cancel=mxVersion+"my_order_cancel";  //取消订单                   
    public static String my_order_rework=mxVersion+"my_order_rework";   //返工领工资          
    public static String my_order_return=mxVersion+"my_order_return";      //返回                             
    public static String my_feedback=mxVersion+"my_feedback";              //意见反馈
    public static String my_collect=mxVersion+"my_collect";                //我的收藏   
    public static String my_card=mxVersion+"my_card";                      //智能卡 
    public static String my_problem=mxVersion+"my_problem";                //常见问题
    public static String my_update=mxVersion+"my_update";                  //软件更新
    public static String my_set=mxVersion+"my_set";                        //设置                   
    public static String my_changePassword=mxVersion+"my_changePassword";  //修改密码  
    public static String my_download=mxVersion+"my_download";              //软件下载                     
    public static String my_logout=mxVersion+"my_logout";                  //退出登录     
    public static String discovery_shop=mxVersion+"discovery_shop";        //发现--商城        
    /**
     * Keys under more follow one of two patterns: base, _add and _add_save for screens that create
     * entries (in, workMode, alarmClock), or base and _save for screens edited in place (fence,
     * out).
     */
    public static String more=mxVersion+"more";         	 //更多
    public static String more_editChild=mxVersion+"more_editChild"; //编辑宝贝
    public static String more_GPSMode=mxVersion+"more_GPSMode";     //GPS模式
    public static String more_fence=mxVersion+"more_fence";          //电子围栏
    public static String more_fence_save=mxVersion+"more_fence_save";          //电子围栏_保存
    public static String more_out=mxVersion+"more_out";                 //外出
    public static String more_out_save=mxVersion+"more_out_save";                 //外出_保存
    public static String more_in =mxVersion+"more_in";                  //进入  
    public static String more_in_add =mxVersion+"more_in_add";                  //进入_添加  
    public static String more_in_add_save =mxVersion+"more_in_add_save";                  //进入_添加_保存
    public static String more_workMode =mxVersion+"more_workMode";      //工作模式  
    public static String more_workMode_add =mxVersion+"more_workMode_add";      //工作模式_添加 
    public static String more_workMode_add_save =mxVersion+"more_workMode_add_save";  //工作模式_添加_保存     
    public static String more_alarmClock =mxVersion+"more_alarmClock";   //智能闹钟
    public static String more_alarmClock_add =mxVersion+"more_alarmClock_add";   //智能闹钟_添加
    public static String more_alarmClock_add_save =mxVersion+"more_alarmClock_add_save";   //智能闹钟_添加_保存 
    public static String more_ring=mxVersion+"more_ring";               //声音环境
    public static String more_switch=mxVersion+"more_switch";           //一键切换开关
    public static String more_health=mxVersion+"more_health";           //身体健康检测
    
    /**
     * The account keys sit outside the home, my and more branches; register_agreement and
     * register_disclaimer nest under register.
     */
    public static String login=mxVersion+"login";      //登陆     
    public static String register=mxVersion+"register";                    //注册 
    public static String register_agreement=mxVersion+"register_agreement";//许可协议 
    public static String register_disclaimer=mxVersion+"register_disclaimer";//免责声明      
    public static String forgot=mxVersion+"forgot";     //忘记密码        
}
