package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement server (stubs/): it stands in for hosts that can't be had. The server's
 * whole state, kept in memory: sections of rows seeded from one data file (seed.txt), changed by
 * the admin requests and by the requests the app makes.
 * <p>
 * Seed format: "[name]" starts a section, "#" starts a comment, every other non-blank line is one
 * row of comma-separated fields (empty fields kept). A row's key is its first field (errorMsg: the
 * first two); a later row with the same key replaces the earlier one.
 * The catalog sections hold the rows of the app's site tables in the exact token order of the
 * replies; changing them bumps the catalog version and logs (version, site_no).
 */
public class State {

    /** The site tables the app syncs, their token counts, and the position of their Y/N flag. */
    static final List<String> CATALOG = Arrays.asList("siteInfo", "beforeLogin", "mainLogin", "afterLogin",
            "getOrder", "getQA", "getCancel", "getBeforeDelivery", "getSales", "errorMsg");
    static final int[] WIDTH = {61, 13, 16, 13, 16, 16, 16, 16, 14, 5};
    static final int[] FLAG = {34, 11, 14, 11, 13, 13, 13, 13, 12, -1};
    /** Token counts of the other sections that the server reads by position. */
    static final Map<String, Integer> WIDTHS = new HashMap<>();

    static {
        for (int i = 0; i < CATALOG.size(); i++) {
            WIDTHS.put(CATALOG.get(i), WIDTH[i]);
        }
        WIDTHS.put("dbVersion", 3);
        WIDTHS.put("config", 2);
        WIDTHS.put("sku", 2);
        WIDTHS.put("notice", 6);
        WIDTHS.put("alliance", 13);
        WIDTHS.put("image", 2);
        WIDTHS.put("purchase", 6);
    }

    private static State current = new State();

    public static State get() {
        return current;
    }

    /** Replaces the current state with one read from the seed file. */
    public static synchronized State load(Path seed) throws IOException {
        State state = new State();
        String section = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = trimmed.substring(1, trimmed.length() - 1);
                continue;
            }
            if (section == null) {
                throw new IOException(seed + ":" + lineNo + ": row outside a section");
            }
            try {
                state.store(section, line.split(",", -1));
            } catch (IllegalArgumentException e) {
                throw new IOException(seed + ":" + lineNo + ": " + e.getMessage());
            }
        }
        current = state;
        return state;
    }

    final Map<String, LinkedHashMap<String, String[]>> sections = new LinkedHashMap<>();
    /** The catalog change log: {version, site_no}. */
    final List<int[]> changes = new ArrayList<>();
    /** Logs, status lines, clicks and events: time, action, user_no, p1, p2 (tab-separated). */
    final List<String> logs = new ArrayList<>();
    /** Admin-uploaded image bytes by path; other images are drawn from the "image" rows. */
    final Map<String, byte[]> images = new HashMap<>();
    /** Look-alike sessions: eBay session id to the signed-in user ("" until signed in). */
    final Map<String, String> ebaySessions = new HashMap<>();
    /** Session cookie value to the signed-in user, per look-alike. */
    final Map<String, String> cookies = new HashMap<>();

    static String key(String section, String[] row) {
        return "errorMsg".equals(section) ? row[0] + "," + row[1] : row[0];
    }

    /** Checks and stores one row without counting it as a catalog change. */
    synchronized void store(String section, String[] row) {
        Integer width = WIDTHS.get(section);
        if (width != null && row.length != width) {
            throw new IllegalArgumentException(section + " row has " + row.length + " fields, not " + width);
        }
        for (String field : row) {
            if (field.contains(",") || field.contains("\n") || field.contains("\r")) {
                throw new IllegalArgumentException(section + " field holds a comma or line break: " + field);
            }
            if ("alliance".equals(section) && field.contains("|")) {
                throw new IllegalArgumentException("alliance field holds a '|': " + field);
            }
        }
        sections.computeIfAbsent(section, k -> new LinkedHashMap<>()).put(key(section, row), row.clone());
    }

    /** The rows of a section in their order (a copy; empty when there is none). */
    public synchronized List<String[]> rows(String section) {
        LinkedHashMap<String, String[]> rows = sections.get(section);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows.values());
    }

    /** The row with this key (the first field; errorMsg "site_no,error_code"), or null. */
    public synchronized String[] row(String section, String key) {
        LinkedHashMap<String, String[]> rows = sections.get(section);
        return rows == null ? null : rows.get(key);
    }

    /** Field 1 of the config row named key, or the default. */
    public synchronized String config(String key, String dflt) {
        String[] row = row("config", key);
        return row == null ? dflt : row[1];
    }

    /** Stores one row; a catalog row counts as a change of its site. */
    public synchronized void put(String section, String[] row) {
        put(section, Arrays.asList(new String[][]{row}));
    }

    /** Stores rows; when any is a catalog row, the version goes up once for all of them. */
    public synchronized void put(String section, List<String[]> rows) {
        Set<Integer> sites = new LinkedHashSet<>();
        for (String[] row : rows) {
            store(section, row);
            if (CATALOG.contains(section)) {
                sites.add(Integer.parseInt(row[0].trim()));
            }
        }
        bump(sites);
        alliancesChanged(section);
    }

    /** An alliance or image change raises the alliance-data version the app compares. */
    private void alliancesChanged(String section) {
        if ("alliance".equals(section) || "image".equals(section)) {
            store("config", new String[]{"alliancesVersion", String.valueOf(Integer.parseInt(config("alliancesVersion", "0")) + 1)});
        }
    }

    /**
     * Removes the row with this key. For a catalog table the site's row stays with its flag set to
     * N, so that the incremental sync deletes it on the phone; for siteInfo every table of that site
     * is flagged. errorMsg rows, which carry no flag, are dropped.
     */
    public synchronized boolean remove(String section, String key) {
        int t = CATALOG.indexOf(section);
        if (t < 0) {
            LinkedHashMap<String, String[]> rows = sections.get(section);
            boolean found = rows != null && rows.remove(key) != null;
            if (found) {
                alliancesChanged(section);
            }
            return found;
        }
        int site = Integer.parseInt(key.split(",")[0].trim());
        List<String> tables = "siteInfo".equals(section) ? CATALOG : Arrays.asList(section);
        boolean found = false;
        for (String table : tables) {
            LinkedHashMap<String, String[]> rows = sections.get(table);
            if (rows == null) {
                continue;
            }
            int flag = FLAG[CATALOG.indexOf(table)];
            if (flag < 0) {
                found |= rows.values().removeIf(r -> r[0].trim().equals(String.valueOf(site))
                        && ("siteInfo".equals(section) || key(table, r).equals(key)));
            } else if (rows.containsKey(String.valueOf(site))) {
                rows.get(String.valueOf(site))[flag] = "N";
                found = true;
            }
        }
        if (found) {
            bump(new LinkedHashSet<>(Arrays.asList(site)));
        }
        return found;
    }

    private void bump(Set<Integer> sites) {
        if (sites.isEmpty()) {
            return;
        }
        int ver = version() + 1;
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store("dbVersion", new String[]{String.valueOf(ver), "sites " + sites.toString().replace(",", ""), date});
        for (int site : sites) {
            changes.add(new int[]{ver, site});
        }
    }

    /** The catalog version: the highest dbVersion row. */
    public synchronized int version() {
        int ver = 0;
        for (String[] row : rows("dbVersion")) {
            ver = Math.max(ver, Integer.parseInt(row[0].trim()));
        }
        return ver;
    }

    /** The site_nos changed after version v; every site when the log does not reach back that far. */
    public synchronized Set<Integer> changedSince(int v) {
        Set<Integer> sites = new LinkedHashSet<>();
        if (v >= version()) {
            return sites;
        }
        for (int[] change : changes) {
            if (change[0] > v) {
                sites.add(change[1]);
            }
        }
        int oldest = changes.isEmpty() ? version() : changes.get(0)[0];
        if (v < oldest - 1 || sites.isEmpty()) {
            for (String[] row : rows("siteInfo")) {
                sites.add(Integer.parseInt(row[0].trim()));
            }
        }
        return sites;
    }

    /** Appends one line to the log. */
    public synchronized void log(String action, String userNo, String p1, String p2) {
        logs.add(System.currentTimeMillis() + "\t" + action + "\t" + userNo + "\t" + p1 + "\t" + p2);
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** The whole state in the seed format. */
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, LinkedHashMap<String, String[]>> e : sections.entrySet()) {
            sb.append('[').append(e.getKey()).append("]\n");
            for (String[] row : e.getValue().values()) {
                sb.append(String.join(",", row)).append('\n');
            }
        }
        return sb.toString();
    }
}
