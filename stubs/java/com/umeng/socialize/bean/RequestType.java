// Stand-in for the Umeng social SDK's RequestType (the kind of service a controller is for).
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
