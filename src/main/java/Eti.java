import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

// ------------------------------------------------------------- //
// ---------------------------- ETI ---------------------------- //
// ------------------------------------------------------------- //
// Etiqueta en la parte superior de LMI con el letrero del host
class Eti extends JComponent
{
	private static final long serialVersionUID = 1L;
	private String Let;             // letrero (puede ser null)
	private FontMetrics Fm;         // configuracion de texto

	public Eti(String Let, FontMetrics Fm)
	{
		this.Let = Let;
		this.Fm = Fm;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		g.setColor(Color.lightGray);
		g.fillRect(0,0,getWidth(),getHeight());
		// The background is filled before the null check, so a label without text still paints as
		// a plain light gray bar.
		if( Let == null ) return;
		g.setFont(Fm.getFont());
		g.setColor(Color.black);
		g.drawString(Let,3,3+Fm.getAscent());   // arriba y abajo 3
	}
}
