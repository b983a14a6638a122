package eu.ixmero.util.licenses;

/**
 * One bundled library or data source with its copyright line and licence. Notices sort by name.
 */
public final class Notice implements Comparable<Notice> {
    public final String name;
    public final String description;
    public final License license;

    public Notice(final String name, final String description, final License license) {
        this.name = name;
        this.description = description;
        this.license = license;
    }

    @Override
    public int compareTo(final Notice other) {
        return name.compareTo(other.name);
    }
}
