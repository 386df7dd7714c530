/*
 * Holds a Lark SDK Config, plus a class logger created when the class loads.
 */
package unnamed;

import com.lark.oapi.core.Config;

public final class LarkConfigHolder {

    public static final ClassLogger log = ClassInitializer.getLogger(LarkConfigHolder.class);

    public final Config config;

    public LarkConfigHolder(Config config) {
        this.config = config;
    }
}
