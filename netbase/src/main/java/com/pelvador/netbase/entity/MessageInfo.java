/*
 * Serializable message record with public fields, where event starts as "offline" and account_id
 * as an empty string, while the other strings start null.
 */
package com.pelvador.netbase.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike updated_at, which is a String, this time value is held as a float.
	 */
	public float created_at;//timestamp: 消息发送时间
    public String event = "offline";
    public String data;
    public String account_id = "";
    public String time;
    public String user_id;
    public String room;
    public String to;
    public String id;
    public String content;//文字数据
    public String user_name;//用户昵称
    public String avatar;//头像url
    public String user_role;
    public String updated_at;
}
