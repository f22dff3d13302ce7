/*
 * Checks the base screen: op 1 writes text at a row and column, op 3 reads input at a position,
 * and op 2 clears the screen. Texto, PBase's character grid read by reflection, shows what is on
 * screen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// Pantalla base: escribir, borrar y leer un renglon (ops 1, 2, 3)
class PBaseTest {

  @Test
  void EscribirBorrarYLeer() throws Exception {
    Sesion s = new Sesion();
    PBase pb = Sisinf.PAN.SacarPBase();
    char[][] t = (char[][]) Sesion.Valor(pb, "Texto");
    s.G("2\n1 3 5 4 0 s\"Año:\"\n3 3 12 8 0 0");
    // "Año:" written at row 3, column 5 must appear in those cells of the grid.
    Sesion.Esperar(() -> new String(t[3], 5, 4).equals("Año:"));
    s.Escribir("secreto1");
    assertEquals("op 3: 9 \"secreto1\"", s.G("<"));

    s.G("3 4 12 6 1 1");                              // asteriscos y sin eco
    Sesion.Esperar(() -> t[4][12] == '*');
    s.Escribir("a1\n");
    assertEquals("op 3: 3 \"a1\"", s.G("<"));
    assertEquals("--****", new String(t[4], 12, 6));

    s.G("2");
    // Op 2 sets both the written text and the read field back to zero characters.
    Sesion.Esperar(() -> t[3][5] == 0 && t[4][12] == 0);
    s.Fin();
  }
}
