package unnamed;

public final class ClassInitJuliett {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitJuliett.class);
  }
}
