/*
 * Collects checks, runs all of them in order as one scan, and turns the results into a 0–100
 * score.
 */
package com.quadevik.geyserdoctor;

import java.util.ArrayList;
import java.util.List;

public final class DiagnosticEngine {
    private final List<DiagnosticCheck> checks = new ArrayList<>();
    public void add(DiagnosticCheck check) { checks.add(check); }
    public List<DiagnosticResult> scan() { return checks.stream().flatMap(c -> c.run().stream()).toList(); }
    /**
     * Penalties add up and the total is floored at zero: one ERROR plus two WARNINGs gives
     * 100-15-10 = 75, while four CRITICALs (120) give 0.
     */
    public int score(List<DiagnosticResult> results) { return Math.max(0, 100 - results.stream().mapToInt(r -> switch (r.severity()) { case CRITICAL -> 30; case ERROR -> 15; case WARNING -> 5; default -> 0; }).sum()); }
}
