package unnamed;

/**
 * Further registration parameters that a RegistrationTask takes; none are read.
 */
public class RegistrationExtras {
}
