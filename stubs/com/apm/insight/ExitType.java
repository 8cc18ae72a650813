// Stand-in for the APM crash SDK's exit type (com.apm.insight, not served here): how the app ends after a crash.
package com.apm.insight;

public enum ExitType {
    EXCEPTION
}
