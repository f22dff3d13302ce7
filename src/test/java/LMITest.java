/*
 * Checks the LMI image editor opened by op 73 for edit types 1 to 5: loading an image from disk
 * with s.Elegir or from a registered slot, cropping with a draggable rectangle, rotating, and
 * adding or deleting marks. Editor, Boton and Panel wait for the editor and reach into it by
 * reflection. Results are checked in the byte body the host receives: Imagen extracts the op 50
 * image and Marcas counts the op 60 records that follow it. Arrastrar drives the robot in small
 * steps so the panel receives a real drag.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Editor de imagenes LMI (op 73), cada TipoLM
class LMITest {
  @TempDir File Dir;

  /**
   * An 80 x 40 image made of four 40 x 20 quadrants; known colours at fixed points let the tests
   * check crops and rotations.
   */
  static BufferedImage Cuartos() {                       // rojo, azul / verde, amarillo
    BufferedImage b = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
    Graphics g = b.getGraphics();
    g.setColor(Color.RED); g.fillRect(0, 0, 40, 20);
    g.setColor(Color.BLUE); g.fillRect(40, 0, 40, 20);
    g.setColor(Color.GREEN); g.fillRect(0, 20, 40, 20);
    g.setColor(Color.YELLOW); g.fillRect(40, 20, 40, 20);
    return b;
  }

  static LMI Editor() {
    // Also waits for IM, because both Panel and the buttons depend on it.
    Sesion.Esperar(() -> Sisinf.PAN.lmi != null && Sisinf.PAN.lmi.isShowing() && Sesion.Valor(Sisinf.PAN.lmi, "IM") != null);
    return Sisinf.PAN.lmi;
  }

  static JButton Boton(LMI l, int n) {
    Sesion.Esperar(() -> Sesion.Valor(l, "CG") != null);
    // bt is the button array held by CG; the tests use index 1 to record or go on, 3 to cancel and
    // 6 to rotate.
    return ((JButton[]) Sesion.Valor(Sesion.Valor(l, "CG"), "bt"))[n];
  }

  /**
   * Returns whatever IM holds now; after the step to marks this is a new object, which
   * PNGDeDiscoConMarcas waits for.
   */
  static ModIma Panel(LMI l) { return (ModIma) Sesion.Valor(l, "IM"); }

  /**
   * Byte 10 holds the op code, byte 11 the format (1 for JPEG and 2 for PNG in these tests), and
   * bytes 12 to 15 the image length with two decimal digits per byte; for example 0, 0, 12, 34
   * gives 1234. The image data starts at byte 16.
   */
  static BufferedImage Imagen(byte[] IMAE) throws Exception {    // la imagen de la op 50
    assertEquals(50, IMAE[10]);
    int li = IMAE[12] * 1000000 + IMAE[13] * 10000 + IMAE[14] * 100 + IMAE[15];
    return ImageIO.read(new ByteArrayInputStream(Arrays.copyOfRange(IMAE, 16, 16 + li)));
  }

  static int Marcas(byte[] IMAE, int Num) {             // cuantas ops 60 con esa marca
    int n = 0, li = IMAE[12] * 1000000 + IMAE[13] * 10000 + IMAE[14] * 100 + IMAE[15];
    // After the image, the body is read as 11-byte records; a record counts when its first byte is
    // 60 and the next two bytes, read as base 100, equal Num (mark 5 is 0, 5). p + 10 < length
    // means only complete records are read.
    for (int p = 16 + li; p + 10 < IMAE.length; p += 11) if (IMAE[p] == 60 && IMAE[p + 1] * 100 + IMAE[p + 2] == Num) n++;
    return n;
  }

  static boolean Parecido(int rgb, Color c) { return PresentacionTest.Parecido(new Color(rgb), c); }

  @Test
  void JPEGDeDiscoRecortado() throws Exception {         // TipoLM 1
    Sesion s = new Sesion();
    File f = new File(Dir, "foto.jpg");
    ImageIO.write(Cuartos(), "jpg", f);
    // The saved crop is later asserted to be 40 x 20, matching the 40:2 20:2 values sent here.
    s.G("10 0 1 \"\"\n73 1 5:2 40:2 20:2 0:2 0 0 0 0 \"Elija una imagen\" \"\"");
    s.Elegir(f);
    LMI l = Editor();
    s.Clic(Boton(l, 1));                                  // grabar el recorte
    String r = s.G("<");
    assertTrue(r.startsWith("op 73: 7 0 0 ") && r.contains(" + cuerpo de "), r);
    BufferedImage b = Imagen(s.H.Cuerpo);
    assertEquals(1, s.H.Cuerpo[11]);                      // JPEG
    assertEquals(40, b.getWidth());
    assertEquals(20, b.getHeight());
    // JPEG does not keep exact colours, so Parecido is used; a red pixel at (20, 10) shows the
    // crop was taken from the top-left quadrant.
    assertTrue(Parecido(b.getRGB(20, 10), Color.RED));
    assertEquals(s.H.Cuerpo.length, Sisinf.PAN.LonNumIMA(4));
    s.Fin();
  }

  @Test
  void EsquinasDelRecuadroYArchivoQueNoEsImagen() throws Exception {   // TipoLM 1
    Sesion s = new Sesion();
    File t = new File(Dir, "nota.txt");
    java.nio.file.Files.write(t.toPath(), "no es una imagen".getBytes());
    s.G("10 0 1 \"\"\n73 1 5:2 40:2 20:2 0:2 0 0 0 0 \"Elija una imagen\" \"\"");
    // A file that is not an image gets the same reply as the cancel button at the end of this
    // test.
    s.Elegir(t);                                          // como cancelar
    assertEquals("op 73: 7 0 21 0 0 0 0", s.G("<"));

    File f = new File(Dir, "foto.png");
    ImageIO.write(Cuartos(), "png", f);
    s.G("73 1 5:2 40:2 20:2 0:2 0 0 0 0 \"Elija una imagen\" \"\"");
    s.Elegir(f);
    ModIma m = Panel(Editor());
    // Grabbing the rectangle at (20, 10), inside it, and dragging by (10, 10) moves its corner
    // from (0, 0) to (10, 10).
    Arrastrar(s, m, 20, 10, 30, 20);                      // el recuadro de 40 x 20 a (10,10)
    Sesion.Esperar(() -> m.xr == 10 && m.yr == 10);
    // Dragging one corner moves that corner only; the opposite corner stays fixed and both sides
    // grow by the 5-pixel movement: width 40 to 45, height 20 to 25, xr still 10. The next drag
    // gives height 30, width 50 and xr 5, because the right edge stays at 55.
    Arrastrar(s, m, 50, 10, 50, 5);                       // esquina superior derecha hacia arriba
    Sesion.Esperar(() -> m.yr == 5);
    assertEquals(10, m.xr);
    assertEquals(45, m.wr);
    Arrastrar(s, m, 10, 30, 10, 35);                      // esquina inferior izquierda hacia abajo
    Sesion.Esperar(() -> m.hr == 30);
    assertEquals(5, m.xr);
    assertEquals(50, m.wr);
    s.Clic(Boton(Editor(), 3));
    assertEquals("op 73: 7 0 21 0 0 0 0", s.G("<"));
    s.Fin();
  }

  static void Arrastrar(Sesion s, java.awt.Component c, int x0, int y0, int x1, int y1) {
    java.awt.Point p = c.getLocationOnScreen();
    // Moving first to a point one pixel away and then onto the start gives the panel a motion
    // event at the start, so it registers the corner under the cursor before the button is
    // pressed.
    s.R.mouseMove(p.x + x0 + 1, p.y + y0 + 1);
    s.R.mouseMove(p.x + x0, p.y + y0);
    s.R.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 5; i++) s.R.mouseMove(p.x + x0 + (x1 - x0) * i / 5, p.y + y0 + (y1 - y0) * i / 5);
    s.R.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // The 300 ms delay lets the panel handle the release before the test starts polling its
    // fields.
    s.R.delay(300);
  }

  @Test
  void PNGDeDiscoConMarcas() throws Exception {          // TipoLM 2, recuadro inicial mayor que la imagen
    Sesion s = new Sesion();
    File f = new File(Dir, "plano.png");
    ImageIO.write(Cuartos(), "png", f);
    // The requested 200 x 80 rectangle is larger than the 80 x 40 image; scaling by the smaller
    // factor, 80/200 = 0.4 rather than 40/80 = 0.5, gives 80 x 32, which matches wr 80 and hr at
    // most 40.
    s.G("10 0 1 \"\"\n73 2 6:2 200:2 80:2 0:2 0 0 0 0 \"Plano\" \"\"");
    s.Elegir(f);
    LMI l = Editor();
    ModIma m = Panel(l);
    assertEquals(80, m.wr);                               // reducido por el menor factor, dentro de la imagen
    assertTrue(m.hr <= 40, "hr " + m.hr);
    s.Clic(Boton(l, 1));                                  // recorta y pasa a las marcas
    Sesion.Esperar(() -> Panel(l) != m);
    s.Clic(Panel(l), 40, 20, InputEvent.BUTTON1_DOWN_MASK, 1);
    // TotM counts the marks placed so far in this editor.
    Sesion.Esperar(() -> l.TotM == 1);
    s.Clic(Boton(l, 1));
    String r = s.G("<");
    assertTrue(r.startsWith("op 73: 7 0 0 "), r);
    assertEquals(2, s.H.Cuerpo[11]);                      // PNG
    assertEquals(1, Marcas(s.H.Cuerpo, 1));
    s.Fin();
  }

  @Test
  void GirarRegistradaYCancelar() throws Exception {      // TipoLM 3
    Sesion s = new Sesion();
    // With type 3 the image comes from slot 1, registered just before, so no file choice is
    // needed.
    s.G("10 0 1 \"\"\n70 1:2 @" + Sesion.IMAE(Cuartos(), "png", 2) + "\n<\n73 3 1:2 0:2 0:2 0:2 0 0 0 0 \"\" \"\"");
    LMI l = Editor();
    s.Clic(Boton(l, 6));                                  // 180 grados
    s.Clic(Boton(l, 1));
    assertTrue(s.G("<").startsWith("op 73: 7 0 0 "));
    BufferedImage b = Imagen(s.H.Cuerpo);
    assertTrue(Parecido(b.getRGB(5, 5), Color.YELLOW));    // arriba a la izquierda queda el amarillo
    // After a 180° turn, the red top-left quadrant ends up at the bottom right; points 5 pixels in
    // from the corners stay inside their quadrants.
    assertTrue(Parecido(b.getRGB(b.getWidth() - 5, b.getHeight() - 5), Color.RED));

    s.G("70 2:2 @" + Sesion.IMAE(new BufferedImage(1100, 1000, BufferedImage.TYPE_INT_RGB), "png", 2) + "\n<\n73 3 2:2 0:2 0:2 0:2 0 0 0 0 \"\" \"\"");
    ModIma m = Panel(Editor());                           // mayor que el panel: cabe entero y llena un lado
    int wa = (int) Sesion.Valor(m, "wa"), ha = (int) Sesion.Valor(m, "ha"), wd = (int) Sesion.Valor(m, "wd"), hd = (int) Sesion.Valor(m, "hd");
    // wa and ha are the space available and wd and hd the drawn size; the 1100 x 1000 image must
    // shrink to fit and still fill one side.
    assertTrue(wd <= wa && hd <= ha && (wd == wa || hd == ha), wd + "x" + hd + " en " + wa + "x" + ha);
    s.Clic(Boton(Editor(), 3));                           // cancelar
    assertEquals("op 73: 7 0 21 0 0 0 0", s.G("<"));
    // Slot 9 was never registered, so the reply comes straight back without any click in an
    // editor.
    assertEquals("op 73: 7 1 0 0 0 0 0", s.G("73 3 9:2 0:2 0:2 0:2 0 0 0 0 \"\" \"\"\n<"));   // imagen vacia
    s.Fin();
  }

  @Test
  void EditarMarcasYMarcaDelHost() throws Exception {     // TipoLM 4 y 5
    Sesion s = new Sesion();
    File f = new File(Dir, "cuartos.png");
    ImageIO.write(Cuartos(), "png", f);
    // The image body carries mark 5 at 10:2 10:2, which the hover at panel point (10, 10) below
    // must land on.
    String Ima = s.IMAE("50 2 @" + f + "  60 5:2 0 10 15 0 10:2 10:2");
    s.G("10 0 1 \"\"\n70 1:2 @" + Ima + "\n<\n73 4 1:2 0:2 0:2 0:2 0 0 0 0 \"Marcas\" \"\"");
    LMI l = Editor();
    s.Clic(Boton(l, 1));                                  // a las marcas
    Sesion.Esperar(() -> Sesion.Valor(Sesion.Valor(l, "IM"), "TPD").equals(2));
    ModIma m = Panel(l);
    // The mouse is moved without a press so that Mp becomes true; the right click that deletes the
    // mark is sent only after that.
    s.R.mouseMove(m.getLocationOnScreen().x + 10, m.getLocationOnScreen().y + 10);
    Sesion.Esperar(() -> Sesion.Valor(m, "Mp").equals(true));   // la mano sobre la marca
    s.Clic(m, 10, 10, InputEvent.BUTTON3_DOWN_MASK, 1);    // borrar la marca 5
    Sesion.Esperar(() -> l.TotM == 0);
    s.Clic(m, 40, 20, InputEvent.BUTTON1_DOWN_MASK, 1);    // nueva marca 1
    Sesion.Esperar(() -> l.TotM == 1);
    s.Clic(Boton(l, 1));
    assertTrue(s.G("<").startsWith("op 73: 7 0 0 "));
    assertEquals(0, Marcas(s.H.Cuerpo, 5));
    assertEquals(1, Marcas(s.H.Cuerpo, 1));

    s.G("73 5 1:2 0:2 0:2 7:2 1 8 15 0 \"Marque el lugar\" \"\"");
    LMI p = Editor();
    s.Clic(Panel(p), 20, 10, InputEvent.BUTTON1_DOWN_MASK, 1);   // un clic pone la marca del host
    assertTrue(s.G("<").startsWith("op 73: 7 0 0 "));
    assertEquals(1, Marcas(s.H.Cuerpo, 7));
    // Mark 1 from the edit above is still in the body, so that saved edit stayed in slot 1 and
    // type 5 starts from it.
    assertEquals(1, Marcas(s.H.Cuerpo, 1));
    s.Fin();
  }
}
