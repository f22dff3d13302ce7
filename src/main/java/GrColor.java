import java.awt.Color;

class GrColor {
	/**
	 * colC keeps the fixed palette in 0-15, definable colors in 20-39 and their contour companions
	 * in 40-59. colT keeps the matching grays.
	 */
	private Color colC[], colT[];
	private int Rojo[] = { 0, 0, 0, 0, 128, 128, 128, 192, 128, 0, 0, 0, 255,
			255, 255, 255 };
	private int Verde[] = { 0, 0, 128, 128, 0, 0, 128, 192, 128, 0, 255,
			255, 0, 0, 255, 255 };
	private int Azul[] = { 0, 128, 0, 128, 0, 128, 0, 192, 128, 255, 0, 255,
			0, 255, 0, 255 };

	private int opc;

	GrColor() {
		colC = new Color[60];
		colT = new Color[60];
		opc = 1; // color
		// The gray ramp is 17*i, so index 0 is black and index 15 is 255 (white).
		for (int i = 0; i < 16; i++) {
			int t = 17 * i;
			colC[i] = new Color(Rojo[i], Verde[i], Azul[i]);
			colT[i] = new Color(t, t, t);
		}
		for (int i = 20; i < 60; i++)
			colC[i] = null;
	}

	public Color color(int n, int f) {
		Color cc = null;
		// Any empty slot, 16-19 included, falls back to white. Indexes of 60 or more throw.
		if (colC[n] == null)
			n = 15; // si color no designado el color será blanco
		switch (opc) {
		case 1: // color
			cc = colC[n];
			break;
		case 2: // mono
			cc = colC[f == 1 ? 15 : 0];
			break;
		case 3: // siluetas color
			cc = colT[n];
			break;
		case 4: // siluetas blanco y negro
			cc = (f == 1 ? colT[n] : colT[0]);
			break;
		}
		return cc;
	}

	public void DefCol(int n, int r, int g, int b) {
		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		if (b > 255)
			b = 255;
		// Only 20-39 are accepted, so that n+20 lands in 40-59.
		if (n <= 19 || n >= 40)
			return;
		colC[n] = new Color(r, g, b); // color
		// This is HSL lightness. For example, 200,100,0 gives 100, so the companion is brighter.
		int a = (Math.max(Math.max(r, g), b) + Math.min(Math.min(r, g), b)) / 2;
		if (a < 128)
			colC[n + 20] = colC[n].brighter(); // color relleno contorno
		else
			colC[n + 20] = colC[n].darker();
		int t = (r + g + b) / 3;
		colT[n] = new Color(t, t, t); // silueta en escala de gris
		t = t / 2;
		colT[n + 20] = new Color(t, t, t);
	}

	public void Ajusta(int n) {
		// Later checks override earlier ones: bit 8 beats 4, and 4 beats 2. Bit 1 is ignored.
		if ((n & 0x0E) == 0)
			opc = 1; // color
		if ((n & 0x02) != 0)
			opc = 2; // mono
		if ((n & 0x04) != 0)
			opc = 3; // siluetas color
		if ((n & 0x08) != 0)
			opc = 4; // siluetas blanco y negro
	}
}
