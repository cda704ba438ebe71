// Stand-in for the hybrid-app host's server picker: here only its Host value (an encoded host
// text and a priority), held as given and never decoded.
package io.dcloud.common.util.hostpicker;

public class HostPicker {

    public static class Host {

        public enum PriorityEnum {
            FIRST,
            NORMAL,
            BACKUP
        }

        private final String mEncodedHost;
        private final PriorityEnum mPriority;

        public Host(String encodedHost, PriorityEnum priority) {
            mEncodedHost = encodedHost;
            mPriority = priority;
        }
    }
}
