package com.drarolin.view.library.event;

/**
 * @ClassName: CameraNightModeEvent
 * @Description:摄像头切换黑白模式
 */
public class CameraNightModeEvent {
}
