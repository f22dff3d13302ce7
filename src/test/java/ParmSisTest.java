import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opciones tomadas de un archivo (Archivo=): un renglon por opcion; con "=" el menu no se muestra
class ParmSisTest {
  @TempDir File Dir;

  @Test
  void OpcionesDeArchivo() throws Exception {
    File f = new File(Dir, "sisinf.par");
    // CRLF line ends and ISO-8859-1 bytes; the last line has no line end on purpose.
    Files.write(f.toPath(), "Envio=BLA\r\nFondo=Azul\r\nIdioma=En\r\nLetras=Blanco".getBytes("ISO-8859-1"));
    // Options follow the host address and program name in the arguments Sesion builds.
    Sesion s = new Sesion("Archivo=" + f);
    assertEquals("BLA", ParmSis.SacarEnvio());
    assertEquals(1, ParmSis.SacarNumColFondo());
    assertEquals(7, ParmSis.SacarNumColLetras());       // el ultimo renglon no termina en fin de linea
    assertFalse(ParmSis.SacarIdioma());
    // Idioma=En must switch the system menu bar to English.
    assertEquals(List.of("Font", "Style", "Screen efect", "Size", "Printer", "Mail", "Version"), MenuSisTest.Barra());
    s.Fin();
  }
}
