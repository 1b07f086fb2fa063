/*
 * Severity levels; only WARNING, ERROR and CRITICAL lower the health score.
 */
package com.quadevik.geyserdoctor;

public enum DiagnosticSeverity { PASS, INFO, WARNING, ERROR, CRITICAL }
