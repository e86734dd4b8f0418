package com.pellarex.qaplug.scanner;

import java.util.ArrayList;
import java.util.List;

/**
 * What a profile import or export did: how many rules it imported or exported, and the rules it
 * had to skip (unknown to the profile, or not exportable).
 */
public class ImportExportInfo {
    private int imported;
    private int exported;
    private final List<String> skipped = new ArrayList<String>();

    public void ruleImported() {
        imported++;
    }

    public void ruleExported() {
        exported++;
    }

    /** Records a rule that was left out, by its name in the file or in the profile. */
    public void ruleSkipped(String ruleName) {
        skipped.add(ruleName);
    }

    /** Adds what another import or export did; a null one did nothing. */
    public void add(ImportExportInfo other) {
        if (other != null) {
            imported += other.imported;
            exported += other.exported;
            skipped.addAll(other.skipped);
        }
    }

    public int getImportedCount() {
        return imported;
    }

    public int getExportedCount() {
        return exported;
    }

    public List<String> getSkippedRules() {
        return skipped;
    }
}
