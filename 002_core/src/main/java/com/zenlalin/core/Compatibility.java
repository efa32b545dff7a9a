package com.zenlalin.core;

import org.fenbevo.core.IWorkbook;

/**
 * The core has nothing to update: the UI and GTD parts add their updates.
 */
public class Compatibility extends CompatibilityBase {

    @Override
    protected void updateFromVersion_0_3() {
    }

    @Override
    protected void updateFromVersion_1_2() {
    }

    @Override
    protected void updateFromVersion_0_3(IWorkbook workbook) {
    }

}
