// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Carries the dragged elements inside this program: the data stays here, the bytes only name it. */
public class MindMapElementTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "org.fenbevo.ui.mindMapElement";

    private static final int TYPE_ID = registerType(TYPE_NAME);

    private static final MindMapElementTransfer INSTANCE = new MindMapElementTransfer();

    private Object data;

    public static MindMapElementTransfer getInstance() {
        return INSTANCE;
    }

    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    protected void javaToNative(Object object, TransferData transferData) {
        data = object;
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    protected Object nativeToJava(TransferData transferData) {
        return super.nativeToJava(transferData) == null ? null : data;
    }
}
