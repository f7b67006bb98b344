package com.drarolin.net.library.phone.bean;

/**
 * smsToPhone: the verification code was sent.
 */
public class SmsEntity extends BaseAppEntity {

}
