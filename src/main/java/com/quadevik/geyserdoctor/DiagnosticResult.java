/*
 * One finding from a check; commands print its title, message and recommendation.
 */
package com.quadevik.geyserdoctor;

public record DiagnosticResult(String id, String category, DiagnosticSeverity severity, String title, String message, String recommendation) {}
