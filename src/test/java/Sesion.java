import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

// Ayuda de las pruebas: arranca Sisinf como lo hace main contra el host HostELS
// y actua como el usuario con java.awt.Robot.
class Sesion {
  HostELS H;
  Sisinf S;
  Robot R;

  // Las sesiones quedan referidas: si una prueba falla, su conexion no se cierra al recoger basura
  // (el cliente que la pierde termina la JVM con System.exit)
  static final List<HostELS> Abiertas = new ArrayList<HostELS>();

  /**
   * Port 0 lets the system choose a free port. Arguments are host:port, then the program name,
   * then the options.
   */
  Sesion(String... Opciones) throws Exception {
    H = new HostELS(0);
    Abiertas.add(H);
    String[] Arg = new String[2 + Opciones.length];
    Arg[0] = "localhost:" + H.Puerto();
    Arg[1] = "PRUEBA";
    System.arraycopy(Opciones, 0, Arg, 2, Opciones.length);
    S = new Sisinf(Arg);
    S.init();
    S.start();
    // Blocks until Sisinf connects and sends its greeting; init and start must come first or this
    // would wait forever.
    H.Aceptar();
    R = new Robot();
    // 15 ms between Robot events so the program sees each event apart.
    R.setAutoDelay(15);
    Esperar(() -> Sisinf.PAN.isShowing());
    R.waitForIdle();
    // Sin gestor de ventanas, X puede avisar tarde la posicion de la ventana recien mostrada, de antes del
    // setBounds de Pantalla: Java la cree en (0,0) y los clics del Robot caerian fuera. Se le recuerda (x0,y0)
    SwingUtilities.invokeAndWait(() -> Sisinf.PAN.setLocation(Pantalla.x0, Pantalla.y0));
    R.waitForIdle();
  }

  // Envia el guion; devuelve la ultima respuesta leida con <
  String G(String Guion) throws Exception {
    List<String> r = H.Guion(Guion);
    // null when the script had no "<" line.
    return r.isEmpty() ? null : r.get(r.size() - 1);
  }

  /**
   * Sends op 4, waits up to 30 s for the program thread, then closes both sockets.
   */
  void Fin() throws Exception {                       // op 4 y fin del hilo
    H.Renglon("4 1");
    S.Ejec.join(30000);
    H.Cerrar();
  }

  /**
   * Polls every 100 ms and fails after 20 s. The extra 300 ms after success lets pending repaints
   * and events finish.
   */
  static void Esperar(BooleanSupplier c) {
    long t = System.currentTimeMillis() + 20000;
    while (!c.getAsBoolean()) {
      if (System.currentTimeMillis() > t) throw new AssertionError("No se cumplio la condicion");
      Dormir(100);
    }
    Dormir(300);
  }

  static void Dormir(int ms) {
    // An interrupt is swallowed and the sleep simply ends early.
    try { Thread.sleep(ms); } catch (InterruptedException e) { }
  }

  // Componentes visibles de las ventanas abiertas
  static <T extends Component> List<T> Todos(Class<T> c, Predicate<T> p) {
    List<T> l = new ArrayList<T>();
    for (Window w : Window.getWindows()) if (w.isShowing()) Juntar(w, c, p, l);
    return l;
  }

  private static <T extends Component> void Juntar(Component x, Class<T> c, Predicate<T> p, List<T> l) {
    // Searches inside every container, even one that does not match.
    if (c.isInstance(x) && x.isShowing() && p.test(c.cast(x))) l.add(c.cast(x));
    if (x instanceof Container) for (Component y : ((Container) x).getComponents()) Juntar(y, c, p, l);
  }

  static <T extends Component> T Uno(Class<T> c, Predicate<T> p) {
    List<T> l = new ArrayList<T>();
    // The list is cleared on each try, so only the last pass counts; the first component found is
    // returned.
    Esperar(() -> { l.clear(); l.addAll(Todos(c, p)); return !l.isEmpty(); });
    return l.get(0);
  }

  void Clic(Component c, int x, int y, int Boton, int Veces) {
    Point p = c.getLocationOnScreen();
    R.mouseMove(p.x + x, p.y + y);
    for (int i = 0; i < Veces; i++) { R.mousePress(Boton); R.mouseRelease(Boton); }
    R.delay(300);
  }

  void Clic(Component c) { Clic(c, c.getWidth() / 2, c.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK, 1); }

  void Tecla(int... Cod) {                           // Combinacion de teclas
    for (int k : Cod) R.keyPress(k);
    // Keys are released in reverse order, so modifiers stay held until the last key is up.
    for (int i = Cod.length - 1; i >= 0; i--) R.keyRelease(Cod[i]);
    R.delay(100);
  }

  void Escribir(String s) {
    // Each Mayus character is the shifted form of the Base character at the same index on a US
    // layout; e.g. '"' maps to '\'' and is typed with Shift.
    String Mayus = "~!@#$%^&*()_+{}|:\"<>?";
    String Base  = "`1234567890-=[]\\;',./";
    for (char c : s.toCharArray()) {
      if (c == '\n') { Tecla(KeyEvent.VK_ENTER); continue; }
      int m = Mayus.indexOf(c);
      if (m >= 0) c = Base.charAt(m);
      int k = KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
      // Characters above 127 have no key on the Xvfb keyboard, so they are sent as KEY_TYPED
      // events.
      if (c > 127) { Tipo(c); continue; }
      if (m >= 0 || Character.isUpperCase(c)) Tecla(KeyEvent.VK_SHIFT, k);
      else Tecla(k);
    }
    R.delay(200);
  }

  // Un caracter fuera del teclado de Xvfb: evento KEY_TYPED al componente con foco
  private void Tipo(char c) {
    // A component must already have focus; with none, the dispatch fails.
    Component f = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    try {
      SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED,
          System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    } catch (Exception e) { throw new RuntimeException(e); }
  }

  // Op 12 de un area: tipo, posicion, tiempo TL, mascara de teclas Fhi Flo, 8 letreros de teclas, lineas, campos
  static String Area(int na, int Tipo, int R, int C, int TR, int TC, int TL, String Mascara, String Teclas, int Lin, int Cam) {
    return "12 " + na + "  " + Tipo + " " + R + " " + C + " " + TR + " " + TC + "  " + TL + ":2 0:2 0:2  " + Mascara
        + " 0  9 9 2 17 2 9 2  " + Teclas + " 0  " + Lin + ":2 " + Cam + ":2\n";
  }

  static final String SinTeclas = "\"\" \"\" \"\" \"\" \"\" \"\" \"\" \"\"";

  // Op 14 de un campo
  static String Campo(int na, int nc, int R, int C, int TR, int TC, int Tipo, int Lem, int NC, int Ind, String Texto) {
    return "14 " + na + " " + nc + ":2  " + R + " " + C + " " + TR + " " + TC + " " + Tipo + " " + Lem + " " + NC + " "
        + Ind + " 0 0 \"" + Texto + "\"\n";
  }

  // Archivo IMAE con una sola imagen (op 50) para la op 70
  static String IMAE(java.awt.image.BufferedImage Img, String Formato, int Tipo) throws Exception {
    java.io.ByteArrayOutputStream B = new java.io.ByteArrayOutputStream();
    javax.imageio.ImageIO.write(Img, Formato, B);
    byte[] b = B.toByteArray();
    // 10-byte file header plus 6-byte op 50 header plus the image. Lengths are written as base-100
    // digits; e.g. L=1234 is written 0 0 12 34.
    int L = 16 + b.length;
    java.io.ByteArrayOutputStream I = new java.io.ByteArrayOutputStream();
    I.write(new byte[] {1, 1, (byte) (L / 1000000), (byte) (L / 10000 % 100), (byte) (L / 100 % 100), (byte) (L % 100), 0, 0, 0, 0});
    I.write(new byte[] {50, (byte) Tipo, (byte) (b.length / 1000000), (byte) (b.length / 10000 % 100), (byte) (b.length / 100 % 100), (byte) (b.length % 100)});
    I.write(b);
    java.io.File f = java.io.File.createTempFile("imae", ".bin");
    java.nio.file.Files.write(f.toPath(), I.toByteArray());
    return f.getAbsolutePath();
  }

  // Archivo IMAE con las operaciones dadas como renglon de guion (textos r"...", numeros N:2)
  String IMAE(String Ops) throws Exception {
    byte[] b = H.Bytes(Ops);
    // Only the 10-byte file header is added here.
    int L = 10 + b.length;
    java.io.ByteArrayOutputStream I = new java.io.ByteArrayOutputStream();
    I.write(new byte[] {1, 1, (byte) (L / 1000000), (byte) (L / 10000 % 100), (byte) (L / 100 % 100), (byte) (L % 100), 0, 0, 0, 0});
    I.write(b);
    java.io.File f = java.io.File.createTempFile("imae", ".bin");
    java.nio.file.Files.write(f.toPath(), I.toByteArray());
    return f.getAbsolutePath();
  }

  static java.awt.image.BufferedImage Cuadros(int w, int h) {       // Imagen de prueba
    java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = b.getGraphics();
    g.setColor(java.awt.Color.RED); g.fillRect(0, 0, w / 2, h);
    // w - w/2 covers the last column when w is odd.
    g.setColor(java.awt.Color.BLUE); g.fillRect(w / 2, 0, w - w / 2, h);
    return b;
  }

  // El usuario escribe el nombre del archivo en la ventana de seleccion y da Enter
  void Elegir(java.io.File f) {
    javax.swing.JFileChooser c = Uno(javax.swing.JFileChooser.class, x -> true);
    // Takes the text field inside the chooser, not one from another window.
    javax.swing.JTextField t = Uno(javax.swing.JTextField.class, x -> SwingUtilities.isDescendingFrom(x, c));
    Clic(t);
    Escribir(f.getAbsolutePath() + "\n");
  }

  static Object Valor(Object o, String Nombre) {                    // Campo privado
    // getDeclaredField sees one class only, so superclasses are searched too; the field nearest
    // the object's class wins.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(Nombre);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }
    throw new RuntimeException("No existe " + Nombre);
  }

  /**
   * Unlike Leyendo in MenuTest, this waits until the area is showing, not until it is reading.
   */
  static VS AreaVisible(int na) {                                  // El area na (0..) ya en pantalla
    Esperar(() -> Sisinf.PAN.Ven != null && Sisinf.PAN.Ven[na] != null && Sisinf.PAN.Ven[na].isShowing());
    return Sisinf.PAN.Ven[na];
  }
}
