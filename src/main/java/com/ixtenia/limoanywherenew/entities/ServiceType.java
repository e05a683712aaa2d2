/*
 * Trip kinds. MainActivity's service_type extra must spell one exactly, or valueOf throws.
 */
package com.ixtenia.limoanywherenew.entities;

public enum ServiceType {
    POINT_TO_POINT, HOURLY
}
