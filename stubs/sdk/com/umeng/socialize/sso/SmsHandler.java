// Stand-in for the social-share SDK: the SMS platform handler (does nothing).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
