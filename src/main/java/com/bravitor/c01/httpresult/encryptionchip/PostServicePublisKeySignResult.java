/*
 * Declares no members, so it carries only what ApiError holds.
 */
package com.bravitor.c01.httpresult.encryptionchip;

import com.bravitor.c01.net.ApiError;

public class PostServicePublisKeySignResult extends ApiError {
}
