/*
 * An ActiveAndroid model mapped to the ChatGroup table, storing one groupId column and always
 * giving an empty default group name.
 */
package com.garvito.www.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

//聊天群组
@Table(name="ChatGroup")
public class ChatGroup extends Model{
	public ChatGroup(){}
	@Column
	String groupId;
	
	public CharSequence getDefaultGroupName() {
		return "";
	}
}
