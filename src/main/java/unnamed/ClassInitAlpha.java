package unnamed;

public final class ClassInitAlpha {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitAlpha.class);
  }
}
