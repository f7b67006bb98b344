package com.drarolin.view.library.event;

/**
 * @ClassName: FinishDrarolinViewEvent
 * @Description:退出所有界面
 */
public class FinishDrarolinViewEvent {
}
