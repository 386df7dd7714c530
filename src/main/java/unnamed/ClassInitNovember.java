package unnamed;

public final class ClassInitNovember {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitNovember.class);
  }
}
