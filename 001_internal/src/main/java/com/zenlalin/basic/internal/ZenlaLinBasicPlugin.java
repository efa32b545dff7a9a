package com.zenlalin.basic.internal;

import org.fenbevo.cathy.internal.CathyPlugin;

/**
 * The plugin class of "com.zenlalin.basic" plugin.
 */
public class ZenlaLinBasicPlugin extends CathyPlugin {
}
