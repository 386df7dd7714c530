/*
 * installConverter replaces the volatile static converter under the class lock; loading the class
 * builds a ProviderName.
 */
package unnamed;

public abstract class DatatypeConverterHolder {

    public static volatile DatatypeConverterImpl converter;

    static {
        new ProviderName("setDatatypeConverter");
    }

    public static synchronized void installConverter() {
        converter = new DatatypeConverterImpl();
    }

}
