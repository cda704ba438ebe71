// Stand-in for the hybrid-app host's server picker: here only its Host value (an encoded host
// text and a priority). The configuration is read from a setting instead, so a Host keeps nothing
// and is never decoded.
package io.dcloud.common.util.hostpicker;

public class HostPicker {

    public static class Host {

        public enum PriorityEnum {
            FIRST,
            NORMAL,
            BACKUP
        }

        public Host(String encodedHost, PriorityEnum priority) {
        }
    }
}
