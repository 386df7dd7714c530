package unnamed;

public final class ClassInitLima {
  static {
    // Registers this class through k60.d when the class is first initialized.
    k60.d(ClassInitLima.class);
  }
}
