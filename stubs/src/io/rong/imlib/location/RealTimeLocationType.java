// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.location;

public enum RealTimeLocationType {
	WGS84, GCJ02, BD09
}
