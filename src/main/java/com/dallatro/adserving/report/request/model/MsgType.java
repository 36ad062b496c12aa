package com.dallatro.adserving.report.request.model;

/**
 * The kinds of report message; the ordinal is the msgType sent to the server.
 */
public enum MsgType {
    DeviceActivateMsgType,
    AccountActivateMsgType,
    AccountInfullMsgType,
    CustomEventMsgType,
    EffectiveUserMsgType,
    PackageUpdateMsgType
}
