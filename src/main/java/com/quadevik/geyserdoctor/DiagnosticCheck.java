/*
 * A check returns its findings as a list, which the engine concatenates.
 */
package com.quadevik.geyserdoctor;

import java.util.List;

public interface DiagnosticCheck { List<DiagnosticResult> run(); }
