package com.zenlalin.basic.internal;

import org.fenbevo.cathy.internal.CathyApplication;

/**
 * The ZenlaLin basic application class.
 */
public class ZenlaLinApplication extends CathyApplication {


}
