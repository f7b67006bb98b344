package cn.bertsir.zbar;

/**
 * Stand-in for the zbar library's scan settings (cn.bertsir.zbar QrConfig and its Builder, of a
 * fork that no registry serves): the screen title.
 */
public class QrConfig {

    final String title;

    private QrConfig(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title = "Scan";

        /** Builds the settings. */
        public QrConfig create() {
            return new QrConfig(title);
        }
    }
}
