package com.tencent.common.manifest.annotation;

/**
 * How the registry obtains an implementation: GET = the class's shared instance (its static
 * getInstance(), or one instance made once), NEW = a new instance on every lookup, QUERY = the
 * instance that already exists (static queryInstance()), NONE = only the instances registered
 * with EventEmiter.register.
 */
public enum CreateMethod {
    GET,
    NEW,
    NONE,
    QUERY
}
