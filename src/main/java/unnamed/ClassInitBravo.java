package unnamed;

public final class ClassInitBravo {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitBravo.class);
  }
}
