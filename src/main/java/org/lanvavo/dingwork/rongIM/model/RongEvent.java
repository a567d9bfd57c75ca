/*
 * Groups four event types as static nested classes. The first three are built through static
 * obtain factories, the only code that sets their private fields. The last one carries no data, so
 * its type alone is the signal.
 */
package org.lanvavo.dingwork.rongIM.model;

/**
 * 实时位置共享的事件，经 EventBus 发给聊天页
 */
public class RongEvent {

    /** 收到某成员的位置 */
    public static class RealTimeLocationReceiveEvent {
        private String userId;
        private double latitude;
        private double longitude;

        /**
         * Returns a new instance on each call, and latitude and longitude are stored as given with
         * no range check.
         */
        public static RealTimeLocationReceiveEvent obtain(String userId, double latitude, double longitude) {
            RealTimeLocationReceiveEvent event = new RealTimeLocationReceiveEvent();
            event.userId = userId;
            event.latitude = latitude;
            event.longitude = longitude;
            return event;
        }

        public String getUserId() {
            return userId;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /** 有成员加入共享 */
    public static class RealTimeLocationJoinEvent {
        private String userId;

        /**
         * Creates a fresh event per call, and userId is stored as passed, null included.
         */
        public static RealTimeLocationJoinEvent obtain(String userId) {
            RealTimeLocationJoinEvent event = new RealTimeLocationJoinEvent();
            event.userId = userId;
            return event;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** 有成员退出共享 */
    public static class RealTimeLocationQuitEvent {
        private String userId;

        public static RealTimeLocationQuitEvent obtain(String userId) {
            RealTimeLocationQuitEvent event = new RealTimeLocationQuitEvent();
            event.userId = userId;
            return event;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** 自己加入了共享 */
    public static class RealTimeLocationMySelfJoinEvent {
    }
}
