import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

// El host corta la conexion a media operacion (LeerRed) y el programa sin argumentos
class ConexionTest {

  // Los avisos quedan abiertos: al cerrarlos Sisinf termina la JVM con System.exit
  static JDialog SinComunicacion(String Guion) throws Exception {
    Sesion s = new Sesion();
    Pantalla p = Sisinf.PAN;
    s.G(Guion);
    // Closing the host side after a partial script leaves the reader at end of input in the middle
    // of an operation, which must raise the dialog on the current Pantalla.
    s.H.Cerrar();
    return Sesion.Uno(JDialog.class, d -> d.getOwner() == p && "Error Cancelacion".equals(d.getTitle())
        && !Sesion.Todos(javax.swing.JLabel.class, l -> l.getTopLevelAncestor() == d && "No se puede comunicar con HOST".equals(l.getText())).isEmpty());
  }

  @Test
  void CorteAMediaOperacion() throws Exception {
    assertTrue(SinComunicacion("1 3 5 10 0 65 66 67").isShowing());        // a media cadena de la op 1
    assertTrue(SinComunicacion("1 3").isShowing());                        // a media op: falta la columna
  }

  @Test
  void SinArgumentos() throws Exception {
    java.io.File Salida = java.io.File.createTempFile("sisinf", ".txt");
    Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Sisinf").redirectErrorStream(true).redirectOutput(Salida).start();
    boolean Termino = p.waitFor(30, TimeUnit.SECONDS);
    // Kills the child if the 30 s wait ran out; Termino is asserted before exitValue, which throws
    // while the process is still alive.
    p.destroyForcibly();
    assertTrue(Termino);
    assertEquals(1, p.exitValue());
    assertTrue(new String(java.nio.file.Files.readAllBytes(Salida.toPath())).contains("Faltan argumentos"));
  }
}
