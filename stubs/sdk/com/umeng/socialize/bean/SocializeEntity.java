// Stand-in for the social-share SDK: the entity a share result refers to; it carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
