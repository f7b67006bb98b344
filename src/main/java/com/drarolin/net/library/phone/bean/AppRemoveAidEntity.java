package com.drarolin.net.library.phone.bean;

/**
 * AppRemoveAidReq: the device bound to the aid is removed from this account.
 */
public class AppRemoveAidEntity extends BaseAppEntity {

}
