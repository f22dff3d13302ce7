/*
 * Displays pages of a byte-coded page-description stream (InfImp) as a scrollable Swing view,
 * keeping a window of TPD consecutive pages rendered into off-screen images. CargaPagina runs the
 * opcodes of one page, starting at ApPag[page]: fonts, attributes, text runs, advances, images,
 * lines, rectangles and marks. While it renders, it also records search-hit positions (ypal/totb)
 * and clickable mark boxes (MarcaPag). The vertical scrollbar's value is split into a first page
 * and an offset within it; on a page change, stateChanged shifts the cached images and renders
 * only the pages that are missing. The Sin lock keeps rendering and painting from overlapping, and
 * mouse handlers drive a selection rectangle and mark selection.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to the models of both scrollbars; each bar exists only when its constructor flag is set,
 * so every use checks for null.
 */
class Edicion extends JComponent implements ChangeListener
{
	private static final long serialVersionUID = 1L;
	private Desplegar ds;
	private JScrollBar sch,scv;

	/**
	 * fscrx/fscry hold the raw scrollbar values; scrx equals fscrx, while scry is fscry reduced to
	 * an offset within the first visible page.
	 */
	private int scrx,fscrx,scry,fscry,dsy;
	/**
	 * Viewport size, reduced by 18 pixels for each scrollbar present.
	 */
	private int wa,ha;

	private double FacRed;

	private int TotPag;

	/**
	 * wi/hi are the page size in unscaled drawing units, pW/pH the pixel size of each page image,
	 * and TPD the number of cached page slots.
	 */
	private int wi,hi,pW,pH,TPD;

	/**
	 * Slot k holds the image of page pag + k, or null past the last page.
	 */
	private BufferedImage [] bi;

	private AffineTransform aft;

	private int pag;

	/**
	 * Offset in InfImp where each page's instructions begin.
	 */
	private int [] ApPag;

	private FontSisinf [] FS;
	private byte [] InfImp;

	/**
	 * Entries 0 to 15 are built from the three parallel tables below; entries from 20 onward come
	 * from the constructor's TColor.
	 */
	private Color [] color;

	private final int [] Rojo = { 0,0,0,0,128,128,128,192,128,0,0,0,255,255,255,255 };
	private final int [] Verde = { 0,0,128,128,0,0,128,192,128,0,255,255,0,0,255,255 };
	private final int [] Azul = { 0,128,0,128,0,128,0,192,128,255,0,255,0,255,0,255 };
	/**
	 * SNor restores the default stroke, SDel draws solid lines and SPun draws dotted lines, mark
	 * outlines and the selection rectangle.
	 */
	private BasicStroke SNor, SDel, SPun;

	private Pantalla PS;

	private int Opciones;

	/**
	 * Set when rendering stops early: 1 bad page start, 2 undefined font, 3 bad horizontal mode, 4
	 * bad vertical mode, 5 bad image number or unknown opcode.
	 */
	private int error;

	/**
	 * Becomes true after fonts 0 to 9 are defined on the first rendered page; later renders skip
	 * this step.
	 */
	private boolean dff;
	private Desplegar dsp;

	/**
	 * rxi/ryi anchor a right-button drag; rx..rh hold the normalized rectangle in view
	 * coordinates.
	 */
	private boolean hayrec;
	private int rxi,ryi;
	public int rx,ry,rw,rh,avp;

	private int TotIma;

	private IMA [] Ima;

	/**
	 * Set by AjustaPosEsp so the next vertical change redraws the search dots with the new
	 * selection.
	 */
	boolean recarga;

	// Para buscar en la pantalla
	private int [][] ypal;
	/**
	 * totb[k] counts the search hits recorded for slot k; ypal[k] holds their y positions.
	 */
	private int [] totb;
	/**
	 * ipal/tpal pick the page and hit index drawn as the selected hit.
	 */
	private int tpal,ipal;
	private int [] ppal;

	/**
	 * Toggled through pqc; when true, the wheel scrolls by a viewport instead of a line.
	 */
	private boolean ctrl;

	// Para Marcas
	private boolean PintaMarca;

	/**
	 * One mark list per page, created the first time that page renders.
	 */
	private MarcaPag [] MP;
	/**
	 * Selection state shared by every MarcaPag, so at most one mark is selected across all pages:
	 * its operand offset, list index and page.
	 */
	private boolean HaySelM;
	private int ApSelM,subvm,NumPSM;
	/**
	 * Lock taken by CargaPagina and paintComponent so a page is never painted while it is being
	 * rebuilt.
	 */
	private Object Sin;
	private boolean HayMarcas;

	public int NumPag()
	{
		return pag + 1;
	}

	public int AvEnPag()
	{
		return scry;
	}

	/**
	 * Decides whether the rectangle's top lies past the end of the first visible page. Example:
	 * pH=1000, scry=800, ry=250 gives yy=-50, so ry becomes 50 inside the next page, avp becomes 0
	 * and pag+2 is returned. Otherwise avp takes scry and pag+1 is returned. Both ry and avp are
	 * changed as side effects.
	 */
	public int NumPagEsp()
	{
		int yy = pH - scry - ry;
		if (yy <= 0)
		{
			ry = -yy;
			avp = 0;
			return pag + 2;
		}
		avp = scry;
		return pag + 1;
	}

	/**
	 * Reads three base-100 digits: bytes 1, 23, 45 give 12345, and callers divide by 100 to get
	 * 123.45.
	 */
	private int PasaXY ( byte [] Inf, int Pos )
	{
		return Inf [Pos] * 10000 + Inf [Pos + 1] * 100 + Inf [Pos + 2];
	}

	/**
	 * Viewport size is reduced before the scrollbars are placed. The vertical range spans all
	 * pages, and the first TPD pages render immediately, so FS must already hold at least ten
	 * fonts.
	 */
	Edicion ( Desplegar ds, boolean scrv, boolean scrh, int wwi, int hhi, int papw, int paph, int tp, int tpd, double facred, int ww, int hh, byte [] Inf, int [] app, FontSisinf [] fs, int [] ppal, Pantalla PS, int Opciones, int TotIma, IMA [] Ima, Color [] TColor )
	{
		InfImp = Inf;
		FS = fs;
		this.ppal = ppal;
		this.PS = PS;
		this.Opciones = Opciones;
		this.TotIma = TotIma;
		this.Ima = Ima;
		TPD = tpd;
		FacRed = facred;
		TotPag = tp;
		pW = papw;
		pH = paph;
		wa = ww;
		ha = hh;
		wi = wwi;
		hi = hhi;
		this.ds = ds;
		Sin = new Object();
		HayMarcas = false;
		hayrec = false;
		ctrl = false;
		PintaMarca = false;
		ApPag = app;
		dsp = ds;
		recarga = false;

		ypal = new int [TPD] [];
		totb = new int [TPD];
		
		// Forty slots, so TColor can supply at most twenty colours starting at index 20.
		color = new Color [40];

		MP = new MarcaPag [TotPag];

		HaySelM = false;
		ApSelM = 0;
		subvm = -1;
		NumPSM = -1;


		for (int i = 0;i < 16;i++)
			color [i] = new Color ( Rojo [i], Verde [i], Azul [i] );

		if (TColor != null)
		{
			for (int i = 0;i < TColor.length;i++)
				color [i + 20] = TColor [i];
		}

		SNor = new BasicStroke();
		SDel = new BasicStroke ( .75f );
		float [] dash = { 2,3 };
		SPun = new BasicStroke ( .5f, SNor.getEndCap(), SNor.getLineJoin(), 10f, dash, 0f );

		if (scrv)
			wa -= 18;
		if (scrh)
			ha -= 18;

		sch = null;
		if (scrh)
		{
			scrx = 0;
			fscrx = 0;
			sch = new JScrollBar ( JScrollBar.HORIZONTAL, 0,wa,0,pW );
			sch.setBounds ( 0,ha,wa,18 );
			sch.getModel().addChangeListener ( this );
			add ( sch );
		}
		scv = null;
		if (scrv)

		{
			scry = 0;
			fscry = 0;
			// Range pH*TotPag with extent ha; stateChanged turns a value v into page v/pH.
			scv = new JScrollBar ( JScrollBar.VERTICAL, 0,ha,0,pH * TotPag );
			scv.setBounds ( wa,0,18,ha );
			scv.getModel().addChangeListener ( this );
			add ( scv );
		}

		dsy = 0;
		pag = 0;
		dff = false;

		bi = new BufferedImage [TPD];
		aft = new AffineTransform();
		aft.setToScale ( FacRed,FacRed );
		for (int i = 0;i < TPD;i++)
			bi [i] = CargaPagina ( i, i );
		addMouseListener ( new xMouseD() );
		addMouseMotionListener ( new xMouseDM() );
		addMouseWheelListener ( new xMouseW() );
		dsp.Titulo ( pag + 1 );
	}

	/**
	 * Re-renders every cached slot, starting from the current first page.
	 */
	public void RecargaPaginas()
	{
		for (int i = 0;i < TPD;i++)
			bi [i] = CargaPagina ( pag + i,i );
	}

	/**
	 * Renders page npag into a new image for slot npos. It resets that slot's search hits and, on
	 * the page's first render only, fills MP[npag] with its marks. Returns null past the last
	 * page, or with error set when the stream is malformed.
	 */
	private BufferedImage CargaPagina ( int npag, int npos )
	{
		// Pairs of a low byte value and its replacement character, applied to text only when
		// ParmSis.SacarUTF16() is true.
		final int [] TabDC = { 0xA0,'\u00E1',0x82,'\u00E9',0xA1,'\u00ED',0xA2,'\u00F3',0xA3,'\u00FA',0xA4,'\u00f1',0xA5,'\u00d1' };

		synchronized ( Sin )
		{
			if (npag >= TotPag)
				return null;

			BufferedImage imagen = new BufferedImage ( pW, pH, BufferedImage.TYPE_INT_ARGB );
			Graphics2D g = imagen.createGraphics();
			RenderingHints hints = new RenderingHints ( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			hints.put ( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
			g.setRenderingHints ( hints );

			if (!dff)
			{
				for (int i = 0;i < 10;i++)
					FS [i].DefinirFont(g, color, 0);
				dff = true;
			}


			// Scaling goes in before anything is drawn, so every later coordinate is in unscaled
			// page units (wi, hi).
			if (FacRed != 1.)
				g.transform ( aft );

			g.setColor ( Color.white );
			g.fillRect ( 0,0,wi,hi );

			// Edge lines along the bottom and right of the page, drawn before the content offset
			// is applied.
			g.setColor ( Color.lightGray );
			int i;
			for (i = 0;i < 3;i++)
			{
				g.drawLine ( 0, hi - i, wi, hi - i );
				g.drawLine ( wi - i, 0, wi - i, hi );
			}

			g.setColor ( Color.gray );
			for (i = 0;i < 2;i++)
			{
				g.drawLine ( 4, hi - i, wi, hi - i );
				g.drawLine ( wi - i, 4, wi - i, hi );
			}

			// Content is drawn 5 units in from the corner; BuscaPagina applies the same offset and
			// ProcM subtracts it in hit tests.
			AffineTransform at = new AffineTransform();
			at.setToTranslation ( 5,5 );
			g.transform ( at );

			totb [npos] = 0;
			// Sized to ppal[npag], the number of search hits expected on this page.
			ypal [npos] = new int [ppal [npag]];

			double PosX = 0,PosY = 0,ProxXT = 0,ProxYT = 0,DescFM = 0;
			double FAAlto = 0,FAAncho = 0,FABase = 0,LonMaxX = 0,AvanceY = 0;
			int FANumero = 0;
			Font FontActual = FS [0].InfF;

			boolean UsarPos = true;

			boolean HayAtr = false;
			int Atributo = 0;

			int NumBla = 0;
			Map MA = new HashMap();
			FontRenderContext frc = g.getFontRenderContext();

			Rectangle RMarca = null;
			boolean FormaMP = false;
			// Marks are gathered only on the first render, so re-rendering for highlights adds no
			// duplicates.
			if (MP [npag] == null)
			{
				MP [npag] = new MarcaPag ( npag );
				FormaMP = true;
			}

			int ApI = ApPag [npag];
			// Every page's instructions must begin with opcode 1.
			if (InfImp [ApI] != 1)
			{
				error = 1;
				return null;
			}
			ApI++;
			boolean Ejec = true;
			while ( Ejec )
			{
				int Oper = InfImp [ApI++];

				switch (Oper)
				{
				  // Opcode 2 ends the page; the search dots go on last so they sit above the
				  // content.
				  case 2:
					// Poner mark
					for (i = 0;i < totb [npos];i++)
						PintaMarcaBus ( g, npag == ipal && tpal == i, ypal [npos][i] );
					Ejec = false;
					break;

				  // Opcode 3 selects a font, sets its paint, and loads the metrics used to place
				  // later text.
				  case 3:
					FANumero = InfImp [ApI++];
					if (!FS [FANumero].Definido)
					{
						error = 2;
						return null;
					}
					FontActual = FS [FANumero].InfF;
					g.setPaint ( FS [FANumero].ColorLetra );
					FAAlto = FS [FANumero].PuntosY;
					FAAncho = FS [FANumero].PuntosX;
					FABase = FS [FANumero].Base;
					break;

				  // Attribute bits: 1 bold, 2 underline, 4 italic. They apply only to the next
				  // text run, because HayAtr is cleared once it is used.
				  case 4:
					Atributo = InfImp [ApI++];
					HayAtr = true;
					break;

				  // Text run: 3-byte x, an option byte, a length, then the characters. Bit 0x40
				  // flags a search hit, the low nibble is the horizontal mode and the next bits
				  // the vertical mode. Example: 0x52 gives a hit, OpX 2, OpY 1.
				  case 5:
					boolean TieneBus;
					// After a space opcode (8) the stored x is ignored and the run continues from
					// the advanced position.
					if (UsarPos)
						PosX = PasaXY ( InfImp, ApI ) / 100.;
					UsarPos = true;
					ApI += 3;
					int OpT = InfImp [ApI++];
					TieneBus = (OpT & 0x40) == 0x40;
					OpT &= 0x3f;
					int OpX = OpT % 0x10;
					int OpY = OpT / 0x10;
					int ncar = InfImp [ApI++];
					String Texto = new String ( InfImp, ApI, ncar );
					if (ParmSis.SacarUTF16())
					{
						int ls = Texto.length();
						char [] tc = new char [ls];
						Texto.getChars ( 0, ls, tc, 0 );
						for (int ii = 0;ii < ls;ii++)
						{
							for (int jj = 0;jj < TabDC.length;jj += 2)
							{
								if ((tc [ii] & 0xff) == TabDC [jj])
									tc [ii] = (char) ((tc [ii] & 0xff00) + TabDC [jj + 1]);
							}
						}
						Texto = new String ( tc );
					}
					// For justified text, leading blanks are counted in the raw bytes before
					// trimming, so the indent can be restored as NumBla character widths.
					if (OpX == 4)
					{
						NumBla = 0;
						for (i = ApI;i < ApI + ncar;i++)
						{
							if (InfImp [i] == ' ')
								NumBla++;
							else
								break;
						}
						Texto = Texto.trim();
					}
					ApI += ncar;
					if (Texto.length() == 0)	// Solo blancos: no hay que pintar
					{
						LonMaxX = 0;
						break;
					}

					TextLayout TL = null;
					boolean Excede = true;
					// Drops the last character until the advance fits within LonMaxX from opcode
					// 10. A LonMaxX of 0 means no limit, and justified or single-character text is
					// never cut.
					while ( Excede )
					{
						if (HayAtr)
						{
							int est = FontActual.getStyle();
							if (est == Font.PLAIN && ((Atributo & 0x5) != 0))
								est = Font.PLAIN;
							if ((Atributo & 0x1) != 0)
								est = est | Font.BOLD;
							if ((Atributo & 0x4) != 0)
								est = est | Font.ITALIC;
							Font F = FontActual.deriveFont ( est );
							MA.clear();
							MA.put ( TextAttribute.FONT, F );
							if ((Atributo & 0x2) != 0)
								MA.put ( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
							TL = new TextLayout ( Texto, MA, frc );
							HayAtr = false;
						}
						else
							TL = new TextLayout ( Texto, FontActual, frc );
						ProxXT = TL.getAdvance();
						Excede = false;
						if (LonMaxX > 0 && ProxXT > LonMaxX && ncar > 1 && OpX != 4)
						{
							Excede = true;
							ncar--;
							Texto = Texto.substring ( 0, ncar );
						}
					}
					// Modes 0 and 2 start at PosX; 1 ends at PosX; 3 centres on PosX (PosX 100,
					// advance 40 starts at 80); 4 justifies to LonMaxX or ncar character widths; 5
					// centres on the page width.
					switch (OpX)
					{
					  case 0:
					  case 2:
						break;
					  case 1:
						PosX -= ProxXT;
						break;
					  case 3:
						PosX -= ProxXT / 2.;
						break;
					  case 4:
						float LonTJ = (float) (ncar * FAAncho);
						if (LonMaxX > 0)
							LonTJ = (float) LonMaxX;
						if (NumBla > 0)
						{
							PosX += NumBla * FAAncho;
							LonTJ = (float) (LonTJ - NumBla * FAAncho);
						}
						TL = TL.getJustifiedLayout ( LonTJ );
						break;
					  case 5:
						PosX = (wi - ProxXT) / 2.;
						break;
					  default:
						error = 3;
						return null;
					}
					// Example for mode 1: AvanceY 50, field height 20, font height 12 and base 9
					// give a baseline of 50+4+9=63. Mode 2 puts the baseline at the field bottom
					// minus the descent.
					switch (OpY)
					{
					  case 0:
						PosY = AvanceY + FABase;
						break;
					  case 1:
						PosY = AvanceY + (ProxYT - FAAlto) / 2. + FABase;
						break;
					  case 2:
						PosY = AvanceY + ProxYT - DescFM;
						break;
					  default:
						error = 4;
						return null;
					}
					if (FS [FANumero].ColorFondo != null)
					{
						g.setBackground ( FS [FANumero].ColorFondo );
						g.clearRect ( (int) (PosX), (int) ((float) (PosY - FABase)), (int) (ProxXT), (int) (FAAlto) );
					}
					// The last text box is kept so a following opcode 12 can attach a mark to it.
					RMarca = new Rectangle ( (int) (PosX), (int) ((float) (PosY - FABase)), (int) (ProxXT), (int) (FAAlto) );
					TL.draw ( g, (float) PosX, (float) PosY );
					TL = null;
					Texto = null;
					LonMaxX = 0;
					// Hit y is the baseline minus half the font height, which places the dot
					// beside the text.
					if (TieneBus)
					{
						ypal [npos][totb [npos]] = (int) (PosY) - (int) (FAAlto / 2.);
						totb [npos]++;
						TieneBus = false;
					}
					// The next run continues to the right of this one unless it carries its own x.
					PosX += ProxXT;
					break;

				  case 6:
					// FM
					ProxYT = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					int NumFM = InfImp [ApI++];
					DescFM = FS [NumFM].Desc;
					break;

				  case 7:
					// AV
					AvanceY += PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					break;

				  case 8:
					// PAS
					UsarPos = false;
					TL = new TextLayout ( " ", FontActual, frc );
					PosX += TL.getAdvance();
					TL = null;
					break;

				  case 9:
					// IMA
					int NumIma = InfImp [ApI] * 100 + InfImp [ApI + 1];
					ApI += 2;
					if (NumIma < 0 || NumIma >= TotIma)
					{
						error = 5;
						return null;
					}
					int WDima = InfImp [ApI] * 100 + InfImp [ApI + 1];
					ApI += 2;
					int HDima = InfImp [ApI] * 100 + InfImp [ApI + 1];
					ApI += 2;
					PosX = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					PosY = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					if (PosY == 0)
						PosY = AvanceY;
					boolean IndEA = false, IndER = false;
					if ((InfImp [ApI] & 0x1) != 0)
						IndEA = true;
					if ((InfImp [ApI] & 0x2) != 0)
						IndER = true;
					ApI++;
					Ima [NumIma].ImprimeIMA ( g, PosX, PosY, WDima, HDima, Opciones, IndEA, IndER, true );
					break;

				  case 10:
					// LPAR
					LonMaxX = InfImp [ApI] * FS [0].PuntosX;
					ApI++;
					break;

				  case 12:
					// Mark
					HayMarcas = true;
					if (FormaMP)
						MP [npag].PonerM (new Marca ( RMarca, InfImp [ApI] * 1000000 + InfImp [ApI + 1] * 10000 + InfImp [ApI + 2] * 100 + InfImp [ApI + 3], ApI ) );
					if ((RMarca != null && PintaMarca) || (RMarca != null && MP [npag].estaSel ( ApI )))
					{
						Color sc = g.getColor();
						g.setColor ( Color.blue );
						g.setStroke ( SPun );
						g.drawRect ( RMarca.x, RMarca.y, RMarca.width, RMarca.height );
						g.setStroke ( SNor );
						g.setColor ( sc );
					}
					ApI += 4;
					break;

				  case 20:
				  case 23:
				  case 24:
				  case 27:
					// RHL
					byte TipL;
					// Opcodes 20 and 23 pack type and colour into two nibbles; 24 and 27 use 2
					// type bits and a 6-bit colour index. Type 1 is dotted; any other type is
					// solid.
					if (Oper != 20 && Oper != 23)
						TipL = (byte) (InfImp [ApI] >> 6);
					else
						TipL = (byte) (InfImp [ApI] >> 4);
					byte ColL;
					if (Oper != 20 && Oper != 23)
						ColL = (byte) (InfImp [ApI] & 0x3f);
					else
						ColL = (byte) (InfImp [ApI] & 0xf);
					ApI++;
					double xL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					double yL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					double wL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					yL += AvanceY;
					g.setPaint ( color [ColL] );
					g.setStroke ( TipL == 1 ? SPun : SDel );
					g.drawLine ( (int) xL, (int) yL, (int) (xL + wL), (int) yL );
					g.setStroke ( SNor );
					break;

				  case 21:
				  case 25:
					// RVL
					if (Oper == 21)
						TipL = (byte) (InfImp [ApI] >> 4);
					else
						TipL = (byte) (InfImp [ApI] >> 6);
					if (Oper == 21)
						ColL = (byte) (InfImp [ApI] & 0xf);
					else
						ColL = (byte) (InfImp [ApI] & 0x3f);
					ApI++;
					xL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					yL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					double hL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					yL += AvanceY;
					g.setPaint ( color [ColL] );
					g.setStroke ( TipL == 1 ? SPun : SDel );
					g.drawLine ( (int) xL, (int) yL, (int) xL, (int) (yL + hL) );
					g.setStroke ( SNor );
					break;

				  case 22:
					// RR
					ColL = InfImp [ApI];
					ApI++;
					xL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					wL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					yL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					hL = PasaXY ( InfImp, ApI ) / 100.;
					ApI += 3;
					if (ColL != 0xf)
					{
						yL += AvanceY;
						g.setBackground ( color [ColL] );
						g.clearRect ( (int) xL, (int) yL, (int) wL + 1, (int) hL + 1 );
					}
					break;

				  default:
					error = 5;
					return null;
				}
			}
			g.dispose();
			return imagen;
		}
	}

	/**
	 * Stacks the cached images pH apart, starting at -scry so the part of the first page already
	 * scrolled past is hidden. Empty slots past the last page are skipped, and the selection
	 * rectangle is drawn on top.
	 */
	public void paintComponent ( Graphics g )
	{
		synchronized ( Sin )
		{
			int y = -scry;
			int i = 0;
			while ( i < TPD )
			{
				if (i + pag < TotPag)
					g.drawImage ( bi [i], -scrx, y, this );
				i++;
				y += pH;
			}
			if (hayrec)
			{
				Graphics2D G = (Graphics2D) g;
				G.setStroke ( SPun );
				G.drawRect ( rx, ry, rw, rh );
				G.setStroke ( SNor );
			}
			return;
		}
	}

	/**
	 * Draws a small dot at the left margin: colour 12 for the selected hit, colour 7 for the
	 * others.
	 */
	private void PintaMarcaBus ( Graphics2D g, boolean sel, int y )
	{
		g.setColor ( color [0] );
		g.drawOval ( 1, y, 5, 5 );
		g.setColor ( sel ? color [12] : color [7] );
		g.fillOval ( 1, y, 5, 5 );
	}

	/**
	 * Redraws only the search dots onto the cached image, with the same transform as CargaPagina,
	 * so the selection can move without a full re-render.
	 */
	private void BuscaPagina ( int npag, int np )
	{
		if (npag >= TotPag)
			return;
		Graphics2D g = (Graphics2D) bi [np].getGraphics();
		if (FacRed != 1.)
			g.transform ( aft );
		AffineTransform at = new AffineTransform();
		at.setToTranslation ( 5,5 );
		g.transform ( at );
		for (int i = 0;i < totb [np];i++)
			PintaMarcaBus ( g, npag == ipal && tpal == i, ypal [np][i] );
		g.dispose();
	}

	/**
	 * Takes the hit position from the cache when the page is in the window; otherwise it rescans
	 * the stream.
	 */
	private int PosPagina ( int npag, int nb )
	{
		if (npag >= pag && npag < pag + TPD)
			return ypal [npag - pag][nb];
		return PosPaginaX ( npag, nb );
	}

	/**
	 * Walks the opcodes while tracking only vertical state, skipping the same operand sizes
	 * CargaPagina reads. Returns 0 when the stream is malformed or the hit is not found.
	 */
	private int PosPaginaX ( int npag, int np )
	{
		int ApI = ApPag [npag];
		if (InfImp [ApI] != 1)
			return 0;
		ApI++;
		boolean Ejec = true;
		double AY = 0, PY = 0, PYT = 0, DM = 0, FA = 0, FB = 0;
		int F, OpT, OpY, Nu, ncar;
		int numbus = 0;
		boolean TieneBus;
		while ( Ejec )
		{
			switch (InfImp [ApI++])
			{
			  case 2:
				Ejec = false;
				break;

			  case 8:
				// PAS
				break;

			  case 4:
				// Atributos
				ApI++;
				break;

			  case 12:
				// Marcas
				ApI += 4;
				break;

			  case 10:
				// LPAR
				ApI++;
				break;

			  case 7:
				// AV
				AY += PasaXY ( InfImp, ApI ) / 100.;
				ApI += 3;
				break;

			  case 3:
				// Fonts
				F = InfImp [ApI++];
				FA = FS [F].PuntosY;
				FB = FS [F].Base;
				break;

			  case 6:
				// FM
				PYT = PasaXY ( InfImp, ApI ) / 100.;
				ApI += 3;
				Nu = InfImp [ApI++];
				DM = FS [Nu].Desc;
				break;

			  case 5:
				ApI += 3;
				OpT = InfImp [ApI++];
				TieneBus = (OpT & 0x40) == 0x40;
				OpT &= 0x3f;
				OpY = OpT / 0x10;
				ncar = InfImp [ApI++];
				ApI += ncar;
				switch (OpY)
				{
				  case 0:
					PY = AY + FB;
					break;
				  case 1:
					PY = AY + (PYT - FA) / 2. + FB;
					break;
				  case 2:
					PY = AY + PYT - DM;
					break;
				  default:
					return 0;
				}
				if (TieneBus)
				{
					if (numbus == np)
						return (int) (PY) - (int) (FA / 2.);
					numbus++;
					TieneBus = false;
				}
				break;

				// RHL, RVL
			  case 20:
			  case 21:
			  case 23:
			  case 24:
			  case 25:
			  case 27:
				ApI += 10;
				break;

			  case 22:
				// RR
				ApI += 13;
				break;

			  case 9:
				// IMA
				ApI += 13;
				break;
				
			  default:
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Selects hit pl on page pg and scrolls so the hit's y is at the top of the view.
	 */
	public void AjustaPosEsp ( int pg, int pl )
	{
		ipal = pg;
		tpal = pl;
		recarga = true;
		int v = pg * pH;
		v += PosPagina ( pg, pl );
		scv.setValue ( v );
	}

	/**
	 * Ops 1 to 8 move the vertical bar and 10 to 11 the horizontal bar; the call returns when that
	 * bar is absent. The scrollbar model clamps any out-of-range value.
	 */
	public void AjustaPos ( int op )
	{
		recarga = false;
		if (op < 10 && scv == null)
			return;
		if (op > 9 && sch == null)
			return;

		if (op < 10 && scv != null)
			fscry = scv.getValue();
		if (op > 9 && sch != null)
			fscrx = sch.getValue();

		switch (op)
		{
			//      ^
			//     /|\
			      case 1: // y = 0
				scv.setValue ( 0 );
				break;

			//      |
			//      |
			//      |
			//     \|/
			      case 2: // y = máx
				// Highest value: total height minus the viewport height.
				scv.setValue ( TotPag * pH - ha );
				break;

			//     /|\
			//    /-o-\
			//   /  |  \
			      case 3: // Línea arriba
				scv.setValue ( fscry - (int) (FS [0].PuntosY * FacRed) );
				break;

			//    \  |  /
			//      \0/
			//      \-/
			//       \/
			//
			      case 4: // Línea abajo
				scv.setValue ( fscry + (int) (FS [0].PuntosY * FacRed) );
				break;

			//    |---|
			//    |   |
			//    |   |
			//    |   |
			//   \| o |/
			      case 5: // Página arriba
				scv.setValue ( fscry - ha );
				break;

			//   /| o |\
			//    |   |
			//    |   |
			//    |   |
			//    |---|
			      case 6: // Página abajo
				scv.setValue ( fscry + ha );
				break;

			//      ^
			//     /|\
			//     \-/
			//     \-/
			//      \/
			      case 7: // Pantalla arriba
				scv.setValue ( fscry - pH );
				break;

			//      o
			//     /|\
			//     \-/
			//     \-/
			//      \/
			      case 8: // Pantalla abajo
				scv.setValue ( fscry + pH );
				break;

			//    /     /     /
			//   o-     o-    o-
			//    \     \     \
			      case 10: // línea izquierda
				sch.setValue ( fscrx - (int) (FS [0].PuntosX * FacRed) );
				break;

			//    \     \     \
			//   -o     -o    -o
			//    /     /     /
			      case 11: // Línea derecha
				sch.setValue ( fscrx + (int) (FS [0].PuntosX * FacRed) );
				break;
		}
	}

	/**
	 * Splits the value into a page and an offset: with pH=1000, 2350 gives page 2 and scry 350.
	 * Moving forward from pag 0 to 1 with TPD 3 shifts slots 1 and 2 down and renders page 3 into
	 * slot 2. Moving back from pag 5 to 4 shifts slots 0 and 1 up and renders page 4 into slot 0.
	 */
	public void stateChanged ( ChangeEvent ce )
	{
		if (scv != null && ce.getSource() == scv.getModel())
		{
			fscry = scv.getValue();
			// Any vertical scroll drops the selection rectangle, whose coordinates are relative to
			// the view.
			hayrec = false;
			int np = (int) ((double) fscry / pH);
			int df = np * pH;
			scry = fscry - df;
			if (np != pag)
			{
				if (np > pag && np < pag + TPD)
				{
					df = pag + TPD - np;
					int ps = TPD - df;
					int j = np + df;
					int i;
					for (i = 0;i < df;i++)
					{
						bi [i] = bi [ps + i];
						ypal [i] = ypal [ps + i];
						totb [i] = totb [ps + i];
					}
					j = np + df;
					ps = df;
					for (i = ps;i < TPD;i++)
						bi [i] = CargaPagina ( j++,i );
				}
				else if (np < pag && np + TPD > pag)
				{
					df = np + TPD - pag;
					int ps = df - 1;
					int d = TPD - 1;
					int i;
					for (i = 0;i < df;i++)
					{
						bi [d - i] = bi [ps - i];
						ypal [d - i] = ypal [ps - i];
						totb [d - i] = totb [ps - i];
					}
					int j = np;
					df = TPD - df;
					for (i = 0;i < df;i++)
						bi [i] = CargaPagina ( j++,i );
				}
				else
					for (int i = 0;i < TPD;i++)
						bi [i] = CargaPagina ( np + i,i );

				pag = np;
				dsp.Titulo ( pag + 1 );
			}

			if (recarga)
			{
				for (int i = 0;i < TPD;i++)
					BuscaPagina ( np + i,i );
				recarga = false;
			}

			repaint();
		}

		if (sch != null && ce.getSource() == sch.getModel())
		{
			fscrx = sch.getValue();
			scrx = fscrx;
			repaint();
		}
	}

	/**
	 * Returns the view y where the first page ends if a second page shows: pH 1000, scry 700, ha
	 * 500 gives 300. Otherwise it returns 0.
	 */
	private int HayDos()
	{
		if (scry + ha > pH)
			return pH - scry;
		return 0;
	}

	/**
	 * Normalizes the rectangle from the anchor to the pointer, repainting the old area and then
	 * the new one. When it crosses a page boundary, it is trimmed to stay on the anchor's side of
	 * it.
	 */
	private void PintaRec ( int x, int y )
	{
		repaint ( rx - 1, ry - 1, rw + 2, rh + 2 );

		int w = x - rxi;
		int h = y - ryi;
		if (w < 0)
		{
			rx = x;
			rw = rxi - x;
		}
		else
		{
			rx = rxi;
			rw = x - rxi;
		}
		boolean arriba;
		if (h < 0)
		{
			arriba = true;
			ry = y;
			rh = ryi - y;
		}
		else
		{
			arriba = false;
			ry = ryi;
			rh = y - ryi;
		}
		int pc = HayDos();
		if (pc > 0)
		{
			if (arriba)
			{
				if (ry <= pc && ry + rh > pc)
					ry = pc;
			}
			else
			{
				if (ry <= pc && ry + rh > pc)
					rh = pc - ry;
			}
		}
		repaint ( rx - 1, ry - 1, rw + 2, rh + 2 );
	}

	/**
	 * Anchors a new rectangle and tells the owner that selection has started.
	 */
	private void IniRec ( int x, int y )
	{
		rxi = x;
		ryi = y;
		hayrec = true;
		dsp.InicioFinRec ( true );
	}

	public void FinRec()
	{
		hayrec = false;
		repaint ( rx - 1, ry - 1, rw + 2, rh + 2 );
		dsp.InicioFinRec ( false );
	}

	/**
	 * 1 marks Ctrl as pressed and 2 as released; other values are ignored.
	 */
	public void pqc ( int opc )
	{
		switch (opc)
		{
		  case 1:
			ctrl = true;
			break;
		  case 2:
			ctrl = false;
			break;
		}
	}

	/**
	 * On a press, converts the point to page units: add scroll offsets, divide by FacRed, then
	 * subtract the 5-unit margin. Clicking the already-selected mark passes its number to ds.
	 * Hitting any mark selects it and re-renders. Otherwise, a change in button state toggles the
	 * display of all outlines.
	 */
	public void ProcM ( boolean Pinta, int x, int y )
	{
		if (!HayMarcas)
			return;
		if (Pinta)
		{
			x += scrx;
			y += scry;
			x = (int) (x / FacRed);
			y = (int) (y / FacRed);

			// Page height in unscaled units, subtracted for each slot so y becomes relative to the
			// next page.
			int dy = (int) (pH / FacRed);

			int j = pag;
			for (int i = 0;i < TPD;i++)
			{
				if (j < TotPag && MP [j] != null)
				{
					if (MP [j].estaSel ( x - 5, y - 5 ))
					{
						ds.NumMarca = MP [j].sacarM();
						ds.ControlMenu ( 9, false, false, false );
					}
					if (MP [j].esMarca ( x - 5, y - 5 ))
					{
						// Re-rendering runs later on the event thread, after this handler returns.
						SwingUtilities.invokeLater ( new Runnable()
						{
							public void run()
							{
								int j = pag;
								for (int k = 0;k < TPD;k++)
								{
									if (j < TotPag)
										bi [k] = CargaPagina ( j,k );
									j++;
								}
								repaint();
							}
						}
						);
						return;
					}
				}
				j++;
				y -= dy;
			}
		}

		if (PintaMarca != Pinta)
		{
			PintaMarca = Pinta;
			SwingUtilities.invokeLater ( new Runnable()
			{
				public void run()
				{
					int j = pag;
					for (int k = 0;k < TPD;k++)
					{
						if (j < TotPag)
							bi [k] = CargaPagina ( j,k );
						j++;
					}
					repaint();
				}
			}
			);
		}
	}

	/**
	 * Updates the rectangle only while one is active.
	 */
	class xMouseDM extends MouseMotionAdapter
	{
		public void mouseDragged ( MouseEvent e )
		{
			if (hayrec)
				PintaRec ( e.getX(), e.getY() );
		}
	}

	/**
	 * A right press starts a rectangle; a left press and release drive mark handling.
	 */
	class xMouseD extends MouseAdapter
	{
		public void mousePressed ( MouseEvent e )
		{
			if (e.getButton() == MouseEvent.BUTTON3)
				IniRec ( e.getX(), e.getY() );
			if (e.getButton() == MouseEvent.BUTTON1)
				ProcM ( true, e.getX(), e.getY() );
		}

		public void mouseReleased ( MouseEvent e )
		{
			if (e.getButton() == MouseEvent.BUTTON1)
				ProcM ( false, 0, 0 );
		}

	}

	/**
	 * A negative rotation scrolls up: by one viewport with Ctrl held, otherwise by one line of
	 * font 0.
	 */
	class xMouseW implements MouseWheelListener
	{
	    public void mouseWheelMoved ( MouseWheelEvent e )
	    {
	    		int desp = e.getWheelRotation();
	    		if (scv != null)
	    		{
				fscry = scv.getValue();
				if (ctrl)
				{
					if (desp < 0)
						AjustaPos ( 5 );
					else
						AjustaPos ( 6 );
				}
				else
				{
					if (desp < 0)
						AjustaPos ( 3 );
					else
						AjustaPos ( 4 );
				}
		    }
		}
	}

	/**
	 * A text box from one page, its mark number, and the stream offset that identifies it.
	 */
	class Marca
	{
		Rectangle RecM;
		int NumM;
		int Ap;

		public Marca ( Rectangle RecM, int NumM, int Ap )
		{
			this.RecM = RecM;
			this.NumM = NumM;
			this.Ap = Ap;
		}
	}

	/**
	 * Marks of one page in stream order; selection lives in the outer fields, so it is shared
	 * across pages.
	 */
	class MarcaPag
	{
		private int npm;
		private Vector VM = new Vector();

		public MarcaPag ( int npm )
		{
			this.npm = npm;
		}

		public void PonerM ( Marca M )
		{
			VM.addElement ( M );
		}

		/**
		 * Used while rendering to outline the selected mark.
		 */
		public boolean estaSel ( int Ap )
		{
			if (HaySelM && ApSelM == Ap && NumPSM == npm)
				return true;
			return false;
		}

		/**
		 * True only when the point falls inside this page's already-selected mark, meaning a
		 * second click.
		 */
		public boolean estaSel ( int x, int y )
		{
			if (!HaySelM)
				return false;
			if (NumPSM != npm)
				return false;
			if (subvm < 0 || subvm >= VM.size())
				return false;
			Marca M = (Marca) VM.elementAt ( subvm );
			if (M.RecM.contains ( x, y ))
				return true;
			return false;
		}

		/**
		 * The first mark containing the point wins and becomes the global selection.
		 */
		public boolean esMarca ( int x, int y )
		{
			int lon = VM.size();
			for (int i = 0;i < lon;i++)
			{
				Marca M = (Marca) VM.elementAt ( i );
				if (M.RecM.contains ( x, y ))
				{
					HaySelM = true;
					ApSelM = M.Ap;
					subvm = i;
					NumPSM = npm;
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns 0 when this page holds no selected mark.
		 */
		public int sacarM ()
		{
	   		if (!HaySelM)
	   			return 0;
			if (NumPSM != npm)
				return 0;
			if (subvm < 0 || subvm >= VM.size())
				return 0;
			Marca M = (Marca) VM.elementAt ( subvm );
			return M.NumM;
		}
	}

}
