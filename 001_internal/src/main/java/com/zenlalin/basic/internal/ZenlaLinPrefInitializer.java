/*
 * Writes default-scope preferences for the product: the inherited defaults are installed first,
 * then three startup-related keys in the Cathy plugin's preference node are given product-specific
 * values.
 */
package com.zenlalin.basic.internal;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.fenbevo.cathy.internal.CathyPlugin;
import org.fenbevo.cathy.internal.CathyPrefInitializer;

/**
 * Installs <b>ZenlaLin basic product</b> default preference values.
 */
@SuppressWarnings("restriction")
public class ZenlaLinPrefInitializer extends CathyPrefInitializer {

    @Override
    public void initializeDefaultPreferences() {
        // Runs first so that these later puts win over any value the parent set for the same keys.
        super.initializeDefaultPreferences();

        IScopeContext defaultScope = new DefaultScope();
        // The node is named by the CathyPlugin bundle's symbolic name, so these defaults go to
        // that plugin's preferences.
        IEclipsePreferences prefs = defaultScope
                .getNode(CathyPlugin.getDefault().getBundle().getSymbolicName());

        // 覆盖为：启动后恢复上次会话
        prefs.putBoolean("restoreLastSession", true);

        // 覆盖为：不显示版本更新提醒
        prefs.putBoolean("checkUpdatesOnStartup", false);

        // 覆盖启动时的默认动作
        prefs.putInt("startupAction2", 3);
    }


}
