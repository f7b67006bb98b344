package cn.bertsir.zbar;

/**
 * Stand-in for the zbar library's scan settings (cn.bertsir.zbar QrConfig and its Builder, a
 * fork that no registry serves; obfuscated names as the project calls them): the screen title.
 */
public class j {

    final String title;

    private j(String title) {
        this.title = title;
    }

    public static class a_2 {
        private String title = "Scan";

        /** Builds the settings. */
        public j a() {
            return new j(title);
        }
    }
}
