// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

/** The registered extension modules; the kit's DefaultExtensionModule is there from the start. */
public class RongExtensionManager {
	private static RongExtensionManager sInstance;
	private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

	private RongExtensionManager() {
		modules.add(new DefaultExtensionModule());
	}

	public static synchronized RongExtensionManager getInstance() {
		if (sInstance == null) sInstance = new RongExtensionManager();
		return sInstance;
	}

	public List<IExtensionModule> getExtensionModules() {
		return modules;
	}

	public void registerExtensionModule(IExtensionModule module) {
		if (module != null && !modules.contains(module)) modules.add(module);
	}

	public void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}
}
