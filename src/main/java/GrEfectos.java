import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

class GrEfectos {
	/**
	 * Constructing this only sets the color or paint of g. Nothing is kept in the object.
	 */
	GrEfectos(Graphics2D g, GrColor col, int ef, int cl, int cf, boolean inv) {
		if (ef == 0) // si ef=0 color plano
			Solido(g, col.color(cl, 1));
		else { // si ef<>0 color relleno con efecto de textura
			// inv makes cl's color the background. The lines move to the other half of the base
			// palette (3 becomes 11) or to the contour companion at cl+20.
			if (inv) { // si invf mueve color 1 al otro sitio (7 u 8)
				cf = cl;
				if (cl < 16)
					cl = cl > 7 ? cl - 8 : cl + 8;
				else
					cl = cl + 20;
			}
			// f=0 turns the lines black in the mono and gray-silhouette modes.
			TexP(g, col.color(cf, 1), col.color(cl, 0), ef);
		}
	}

	private void Solido(Graphics2D g, Color c) {// color plano
		g.setColor(c);
	}

	private void TexP(Graphics2D g, Color cf, Color cl, int ef) {
		// ef<0=dibujo externos y ef>0=dibujo internos
		// 0 plano, 1 punteado, 2 horiz.suave, 3 vert.intenso, 4 diag.suave-1,
		// 5 diag.suave-2, 6 diag.intenso, 7 diag.intenso-conintativos
		// 8 punteado suave, 9 diag.intenso
		// [51- 59]Idem ef punteados pero con destacados de circulo o cuadrado
		BufferedImage im;
		Graphics2D gi;
		TexturePaint pt;
		int y, x, i, j;
		int w, h;
		switch (ef) {
		case 1:
			w = 8;
			h = 8;
			break;
		case 2:
			w = 3;
			h = 3;
			break;
		case 3:
			w = 3;
			h = 3;
			break;
		case 4:
			w = 4;
			h = 4;
			break;
		case 5:
			w = 4;
			h = 4;
			break;
		case 6:
			w = 4;
			h = 4;
			break;
		case 7:
			w = 3;
			h = 3;
			break;
		case 8:
			w = 6;
			h = 6;
			break;
		case 9:
			w = 4;
			h = 6;
			break;

		case -1:
			w = 2;
			h = 4;
			break;
		case 51:
			w = 8;
			h = 8;
			break;
		case 52:
			w = 5;
			h = 5;
			break;
		case 53:
			w = 5;
			h = 5;
			break;
		case 54:
			w = 7;
			h = 7;
			break;
		case 55:
			w = 7;
			h = 7;
			break;
		case 56:
			w = 8;
			h = 8;
			break;
		case 57:
			w = 5;
			h = 5;
			break;
		case 58:
			w = 7;
			h = 7;
			break;
		case 59:
			w = 6;
			h = 6;
			break;

		default:
			w = 0;
			h = 0;
			break;
		}
		// An ef with no case leaves w and h at 0, which BufferedImage rejects with an exception.
		im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		gi = im.createGraphics();
		// color de base (fondo)
		gi.setColor(cf);
		gi.fillRect(0, 0, w, h);
		// color de relleno de lineas
		gi.setColor(cl);
		switch (ef) {
		case -1: // rayado de las paredes 3D
			gi.drawLine(0, 0, 1, 1);
			gi.drawLine(0, 2, 1, 3);
			break;
		case 1: // punteado
			y = 0;
			x = 0;
			for (j = 0; j < 4; j++) {
				for (i = 0; i < 2; i++) {
					gi.drawLine(x, y, x, y);
					x += 4;
				}
				y += 2;
				// Rows alternate between offsets 0 and 2, giving dots at x 0,4 and then 2,6, a
				// staggered grid.
				x = (x == 8 ? 2 : 0);
			}
			break;
		case 2: // horizontal suave
			gi.drawLine(0, 0, 2, 0);
			break;
		case 3: // vertical intenso
			gi.drawLine(0, 0, 0, 2);
			break;
		case 4: // diagonal suave-1
			gi.drawLine(0, 0, 3, 3);
			break;
		case 5: // diagonal suave-2
			gi.drawLine(0, 3, 3, 0);
			break;
		case 6: // diagonal intenso
			gi.drawLine(0, 2, 2, 0);
			gi.drawLine(2, 4, 4, 2);
			gi.drawLine(0, 2, 2, 4);
			gi.drawLine(2, 0, 4, 2);
			break;
		case 7: // intenso conintativos
			gi.drawRect(1, 0, 1, 2);
			gi.drawRect(0, 1, 2, 1);
			break;
		case 8: // planos globulo
			gi.drawArc(0, 0, 5, 5, 0, 360);
			break;
		case 9: // diagonal abrupto
		case 59:
			gi.drawLine(0, 0, 3, 3); // contra diag.intenso
			gi.drawLine(1, 5, 3, 3); // contra diag.intenso
			break;

			// lineas discontinuadas negro-blanco
		case 51: // punteado destacado cuadrado
			gi.drawRect(3, 3, 1, 1);
			// The corner pixels join neighbouring tiles into 2x2 squares like the middle one.
			int[][] p = { { 0, 0, 0, 0 }, { 7, 0, 7, 0 }, { 0, 7, 0, 7 },
					{ 7, 7, 7, 7 } };
			for (int q = 0; q < 4; q++)
				gi.drawLine(p[q][0], p[q][1], p[q][2], p[q][3]);
			break;
		case 52: // horizontal suave
			gi.drawLine(0, 0, 4, 0);
			break;
		case 53: // vertical intenso
			gi.drawLine(0, 0, 0, 4);
			break;
		case 54: // diagonal suave-1
			gi.drawLine(0, 0, 6, 6);
			break;
		case 55: // diagonal suave-2
			gi.drawLine(0, 6, 6, 0);
			break;
		case 56: // diagonal intenso
			gi.drawLine(0, 0, 7, 7);
			gi.drawLine(0, 7, 7, 0);
			break;
		case 57: // intenso conintativos
			gi.drawRect(2, 0, 2, 4);
			gi.drawRect(0, 2, 4, 2);
			break;
		case 58: // planos globulo
			gi.drawArc(0, 0, 8, 8, 0, 360);
			break;
		}
		// Anchoring at the origin keeps the pattern aligned across adjacent shapes.
		pt = new TexturePaint(im, new Rectangle(0, 0, w, h));
		g.setPaint(pt);
		pt = null;
		gi = null;
		im = null;
	}

	public void Ori(Graphics2D g, Paint ori) {
		g.setPaint(ori);
	}
}
