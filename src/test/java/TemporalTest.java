/*
 * Exercises the user-side files through host ops: writing and reading text records, images,
 * whole-file transfer and errors. Each reply is compared literally as HostELS.Respuesta formats
 * it, byte values with decoded text in quotes. A file is opened with op 60 before it is used, and
 * its contents are checked only after op 61.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Archivos del host en la maquina del usuario: Temporal (ops 60-65, 75, 76)
class TemporalTest {
  @TempDir File Dir;

  @Test
  void EscribirYLeerRegistros() throws Exception {
    Sesion s = new Sesion();
    // The directory goes into the guion as a quoted text.
    String d = "\"" + Dir + "\"";
    s.G("10 0 1 \"\"");
    assertEquals("op 60: 3 0 1", s.G("60 2 \"datos.txt\" " + d + " \"\"\n<"));
    // 8:2 writes the length as two base-100 digits (0, 8), followed by the text with no length
    // byte; the 0:2 record becomes the empty line.
    assertEquals("op 62: 2 0", s.G("62 1 8:2 s\"uno, año\"\n<"));
    assertEquals("op 62: 2 0", s.G("62 1 0:2\n<"));
    assertEquals("op 62: 2 0", s.G("62 1 4:2 s\"tres\"\n<"));
    assertEquals("op 61: 2 0", s.G("61 1\n<"));
    assertArrayEquals("uno, año\r\n\r\ntres\r\n".getBytes("ISO-8859-1"), Files.readAllBytes(new File(Dir, "datos.txt").toPath()));

    assertEquals("op 60: 3 0 1", s.G("60 1 \"datos.txt\" " + d + " \"\"\n<"));
    // The reply length is 0*100+14, and bytes 4 and 5 give the text length 8; ñ counts as one
    // ISO-8859-1 byte.
    assertEquals("op 63: 0 14 0 0 0 8 \"uno, año\"", s.G("63 1 80:2\n<"));
    assertEquals("op 63: 0 6 0 0 0 0 \"\"", s.G("63 1 80:2\n<"));
    // 2:2 caps the read at 2 bytes, and the next read continues with the rest of the record.
    assertEquals("op 63: 0 8 0 0 0 2 \"tr\"", s.G("63 1 2:2\n<"));   // a lo mas 2 bytes
    assertEquals("op 63: 0 8 0 0 0 2 \"es\"", s.G("63 1 80:2\n<"));
    assertEquals("op 63: 0 4 0 1", s.G("63 1 80:2\n<"));                // fin del archivo
    assertEquals("op 61: 2 0", s.G("61 1\n<"));
    s.Fin();
  }

  @Test
  void ImagenesAArchivoYDeArchivo() throws Exception {
    Sesion s = new Sesion();
    String d = "\"" + Dir + "\"";
    s.G("10 0 1 \"\"");
    assertEquals("op 70: 2 0", s.G("70 1:2 @" + Sesion.IMAE(Sesion.Cuadros(80, 40), "png", 2) + "\n<"));
    s.G("60 2 \"a.png\" " + d + " \"\"\n<\n60 2 \"a.jpg\" " + d + " \"\"\n<");
    assertEquals("op 64: 2 0", s.G("64 1 1:2\n<"));
    assertEquals("op 64: 2 0", s.G("64 2 1:2\n<"));
    s.G("61 1\n<\n61 2\n<");
    assertEquals(2, UFiltro.Tipo(new File(Dir, "a.png")));
    assertEquals(1, UFiltro.Tipo(new File(Dir, "a.jpg")));
    BufferedImage b = ImageIO.read(new File(Dir, "a.jpg"));
    // JPEG is lossy, so the test only checks that the red byte exceeds 0xC0.
    assertTrue((b.getRGB(b.getWidth() / 4, b.getHeight() / 2) & 0xFF0000) > 0xC00000);   // rojo a la izquierda

    assertEquals("op 60: 3 0 1", s.G("60 1 \"a.png\" " + d + " \"\"\n<"));
    String r = s.G("65 1 2:2\n<");
    // 16 is the 10-byte IMAE header plus the 6-byte op 50 header that Sesion.IMAE writes; a
    // 300-byte PNG gives L = 316 and the digits 3 16.
    int L = 16 + (int) new File(Dir, "a.png").length();
    assertEquals("op 65: 6 0 0 0 " + L / 100 + " " + L % 100 + " + cuerpo de " + L + " bytes (respuesta-65.bin)", r);
    // The body's byte 10, just after the IMAE header, is the op 50 code.
    assertEquals(50, s.H.Cuerpo[10]);
    s.G("61 1\n<");
    s.G("12 1  9 2 5 10 30  0:2 0:2 0:2 0 0 0  9 9 2 17 2 9 2  \"\" \"\" \"\" \"\" \"\" \"\" \"\" \"\"  0  0:2 1:2\n"
        + "14 1 1:2  0 0 10 30 7 0 0 0 0 0 \"\"\n20 1 2 1\n21 0\n72 1 1:2 2:2 3 0\n22 0:2");
    IMA ima = ImagenTest.Mostrada(0, 0);
    Sesion.Esperar(() -> ima.ImaD != null);
    assertEquals(1, Sisinf.PAN.Vima[1].UsosIMAE(0));
    s.Fin();
  }

  @Test
  void ArchivoCompleto() throws Exception {
    Sesion s = new Sesion();
    String d = "\"" + Dir + "\"";
    byte[] Inf = new byte[1500];
    // The values wrap modulo 256, so the data is not uniform.
    for (int i = 0; i < Inf.length; i++) Inf[i] = (byte) (i * 7);
    File f = new File(Dir, "entrada.bin");
    Files.write(f.toPath(), Inf);
    s.G("10 0 1 \"\"\n60 1 \"entrada.bin\" " + d + " \"\"\n<");
    String r = s.G("75 1 0\n<");
    // Bytes 2 to 5 (0 0 15 0) give 15*100 = 1500 as the body length, which HostELS then reads in
    // parts.
    assertTrue(r.startsWith("op 75: 131 0 0 0 15 0 0"), r);
    assertArrayEquals(Inf, s.H.Cuerpo);
    s.G("61 1\n<\n60 2 \"salida.bin\" " + d + " \"\"\n<");
    // Sends the same file's bytes with a 4-digit length to be written to salida.bin.
    assertEquals("op 76: 2 0", s.G("76 1 @" + f + "\n<"));
    s.G("61 1\n<");
    assertArrayEquals(Inf, Files.readAllBytes(new File(Dir, "salida.bin").toPath()));
    s.Fin();
  }

  @Test
  void ErroresNoTerminanLaSesion() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"");
    assertEquals("op 63: 0 26 0 2 0 20 \"Archivo 3 no abierto\"", s.G("63 3 80:2\n<"));
    String r = s.G("60 1 \"no-existe.txt\" \"" + Dir + "\" \"\"\n<");
    assertTrue(r.startsWith("op 60: ") && r.contains(" 1 \"java.io.FileNotFoundException"), r);
    assertEquals("op 61: 22 1 \"Archivo 1 no abierto\"", s.G("61 1\n<"));
    // No "<" is sent here: the file chooser must be cancelled first, and the reply is read
    // afterward.
    s.G("60 1 \"\" \"" + Dir + "\" \"Elija el archivo\"");  // sin nombre: el usuario cancela la seleccion
    Sesion.Uno(javax.swing.JFileChooser.class, c -> c.getDialogTitle().equals("Elija el archivo"));
    s.Tecla(java.awt.event.KeyEvent.VK_ESCAPE);
    assertEquals("op 60: 32 1 \"Seleccion de archivo cancelada\"", s.G("<"));
    // op 16 still gets an answer after these errors, so the session is still running.
    assertEquals("op 16: 3 " + (int) Pantalla.AvanceX + " " + (int) Pantalla.AvanceY, s.G("16\n<"));
    s.Fin();
  }
}
