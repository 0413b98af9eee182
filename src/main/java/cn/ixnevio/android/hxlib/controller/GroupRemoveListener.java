package cn.ixnevio.android.hxlib.controller;

import com.easemob.chat.GroupChangeListener;

/**
 * 群组监听：子类处理被移出群和群被解散
 */
public abstract class GroupRemoveListener implements GroupChangeListener {
}
