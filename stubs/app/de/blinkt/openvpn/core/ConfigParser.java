/*
 * Stand-in for the VPN engine: the OpenVPN config parser. parseConfig reads the directives, one
 * a line, skipping comments, with inline <tag>...</tag> blocks; convertProfile builds the profile.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigParser {
    private static final String DIRECTIVE = "[a-z][a-z0-9-]*";
    // Each directive is its words; an inline block is its tag and its content
    private final List<List<String>> directives = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.matches("<" + DIRECTIVE + ">")) {
                String tag = line.substring(1, line.length() - 1);
                directives.add(Arrays.asList(tag, readBlock(in, tag)));
                continue;
            }
            // Words are split on whitespace only, with no quotes or escapes, unlike OpenVPN's
            // config syntax, where a quoted argument may hold spaces.
            List<String> words = Arrays.asList(line.split("\\s+"));
            if (!words.get(0).matches(DIRECTIVE))
                throw new IOException("Not an OpenVPN directive: " + words.get(0));
            directives.add(words);
        }
        if (directives.isEmpty())
            throw new IOException("No OpenVPN directives found");
    }

    private String readBlock(BufferedReader in, String tag) throws IOException {
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("</" + tag + ">"))
                return content.toString();
            content.append(line).append('\n');
        }
        throw new IOException("Missing </" + tag + ">");
    }

    public VpnProfile convertProfile() {
        List<String> remotes = new ArrayList<>();
        boolean authUserPass = false;
        boolean inlineCredentials = false;
        for (List<String> directive : directives) {
            switch (directive.get(0)) {
                case "remote":
                    if (directive.size() > 1)
                        remotes.add(String.join(" ", directive.subList(1, directive.size())));
                    break;
                // A file argument, as in "auth-user-pass creds.txt", still counts as needing user
                // input here, while OpenVPN itself reads the user and password from that file.
                case "auth-user-pass":
                    authUserPass = true;
                    // The inline block form carries the user and password
                    if (directive.size() == 2 && directive.get(1).contains("\n"))
                        inlineCredentials = true;
                    break;
            }
        }
        return new VpnProfile(remotes, authUserPass && !inlineCredentials);
    }
}
