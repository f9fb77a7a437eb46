package stubserver;

/** The stand-in server's methods of this area (see Server). */
public class Alarms {
}
