// Stand-in for the social-share SDK: the e-mail platform handler (does nothing).
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
