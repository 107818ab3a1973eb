package com.dalralor.yjcs;

public class UCSdkConfig {
	/*----  以下参数必填，请到游戏接入页面获取参数信息  ----*/
	/*----  Below parameters are required,please click on "easy to see the parameter" ----*/
	/*----  以下参数必填，请到游戏接入页面获取参数信息  ----*/

	/**请输入合作ID */
	public static int cpId = 	0  ;     
	/**游戏ID，请到开发者后台获取) */
	public static int gameId =  0;                       
	/**游戏服务器ID，请到开发者后台获取  */
	public static int serverId = 0;                             
	
	// true打开调试模式，false 关闭调试模式
	public static boolean debugMode = false; 

}
