package unnamed;

public final class ClassInitKilo {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitKilo.class);
  }
}
